/*
 * Shared constants: Intent extra names for passing a dialog's title, type and message, default
 * durations in milliseconds, a default level, and the SharedPreferences key strings. Because they
 * are declared in an interface, every field is implicitly public, static and final, and any class
 * implementing it can use the names unqualified.
 */
package jp.selvania.co.iBattery.consts;

/* ********************************************************************************************
 * 定数定義インターフェース
 * 各Activity等で使用する定数クラス
 * ********************************************************************************************/
public interface Consts {
	/* =========================================================
	 * 基本部分固定値
	 * ========================================================= */
	public static final String	INTENT_KEY_DIALOG_TITLE					= "intent-key-dialog-title";		// インテント ダイアログ title : テキスト
	/**
	 * The sending and receiving sides must use the same constant, since the extra is found by this
	 * exact string.
	 */
	public static final String	INTENT_KEY_DIALOG_TYPE						= "intent-key-dialog-type";			// インテント ダイアログ type  : 種別
	public static final String	INTENT_KEY_DIALOG_MESSAGE				= "intent-key-dialog-message";	// インテント ダイアログ message : テキスト

	// define リカバリー時刻
	public static final int RECOVERY_TIME_DEFAULT 					= 180000;			// 180 sec
	
	// define エコ開始 初期値
	public static final int START_AIRLINE_DEFAULT 					= 5;

	// define エコ開始　モバイルデータＯＦＦ関連
	public static final int START_TIME_DEFAULT 							= 60000;			// 60 sec
	/**
	 * Evaluated in int arithmetic: 60*60*24*7*1000 = 604,800,000 ms, which is below
	 * Integer.MAX_VALUE (2,147,483,647), so it does not overflow; a span of roughly 25 days or
	 * more written the same way would.
	 */
	public static final int TIME_WEEK 											= 60*60*24*7*1000; 	// 7 day

	/* =========================================================
	 * sharedPreferenceキー定義　※キーを変更すると過去バージョンにおいて設定している情報が失われるので※
	 * ========================================================= */
	public static final String	PREF_KEY_ON_OFF_USER_STATUS						= "pref-key-on-off-user-status";						// ON/OFF設定
	
	/**
	 * The string value, not the constant's name, is what is persisted, so a constant can be
	 * renamed freely while its value must stay unchanged.
	 */
	public static final String	PREF_KEY_ECO_MODE											= "pref-key-eco-mode";											// エコモード
	public static final String	PREF_KEY_ECO_MODE_STATUS							= "pref-key-eco-mode-status";								// エコモード状態
	public static final String	PREF_KEY_ECO_WIFI													= "pref-key-eco-wifi";											// WIFI設定
	public static final String	PREF_KEY_ECO_MOBILE_DATA						 	= "pref-key-eco-mobile-data";								// モバイルデータのオンオフ
	public static final String	PREF_KEY_ECO_CHARGING											= "pref-key-eco-charging";									// 充電時の設定
	public static final String	PREF_KEY_ECO_SHOW_STATUS									= "pref-key-eco-show-status";								// メニュー表示
	public static final String	PREF_KEY_ECO_COMEBACK_TIMING							= "pref-key-eco-comeback-timing";						// 復帰タイミング　設定
	public static final String	PREF_KEY_ECO_START_TIME										= "pref-key-eco-start-time";								// エコモード移行時間設定
	public static final String	PREF_KEY_ECO_GPS													= "pref-key-eco-gps";												// GPS設定
	public static final String	PREF_KEY_ECO_BLUETOOTH										= "pref-key-eco-bluetooth";									// ブルートゥース設定
	public static final String	PREF_KEY_ECO_BOOT_APP											= "pref-key-eco-boot-app";									// アプリ起動設定
	public static final String	PREF_KEY_ECO_START_AIRLINE								= "pref-key-eco-start-airline";							// エコモード移行残量
	/**
	 * The value mixes hyphens with an underscore; it must be kept character for character to keep
	 * matching already stored entries.
	 */
	public static final String	PREF_KEY_ECO_AUTO_OFF_TIME								= "pref-key-eco-auto_off-time";							// エコモード自動停止設定
	public static final String	PREF_KEY_USE_WIFI_HOME										= "pref-key-use-wifi-home";									// 自宅判断設定
	public static final String	PREF_KEY_VIEW_INFO_NOTIFICATION						= "pref-key-view-info-notification";				// 情報通知設定表示フラグ
	/**
	 * Shares its trailing comment with the key above, but the strings differ, so they are two
	 * separate stored entries.
	 */
	public static final String	PREF_KEY_USE_WIFI_HOME_USUALLY						= "pref-key-use-wifi-home-usually";					// 自宅判断設定
	public static final String	PREF_KEY_AUTO_CHANGE_APP									= "pref-key-auto-change-app";								//  オートチェンジアプリ設定

	/**
	 * These save-state keys are distinct from the eco setting keys above, so the saved state of a
	 * feature and its eco setting live in separate entries.
	 */
	public static final String	PREF_KEY_SAVE_STATE_WIFI									= "pref-key-save-state-wifi";								// WIFIの保存状態
	public static final String	PREF_KEY_SAVE_STATE_BLUETOOTH							= "pref-key-save-state-bluetooth";						// ブルートゥースの保存状態
	/**
	 * The stored key text differs from the constant name in its ending; keep it exactly as
	 * written.
	 */
	public static final String	PREF_KEY_SAVE_STATE_BOOT_APP							= "pref-key-save-state-boot-appi";						// アプリ起動の保存状態
	public static final String	PREF_KEY_SAVE_STATE_GPS										= "pref-key-save-state-gps";								// GPSの保存状態
	public static final String	PREF_KEY_SAVE_STATE_MOBILE_DATA						= "pref-key-save-state-mobile-data";				// モバイルデータの保存状態

	/**
	 * Likewise, the stored key text does not mirror the constant name and must stay exactly as
	 * written.
	 */
	public static final String	PREF_KEY_OPEN_START_AIRLINE_DLG						= "pref-key-eco-opne-start-airline-dlg";		// エコモード移行残量ダイアログ表示

	public static final String	PREF_KEY_BOOT_COUNT												= "pref-key-boot-count";
	
}
