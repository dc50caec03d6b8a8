/*
 * Shared helpers for the battery-saving mode, all keyed on the default shared preferences.
 * setUseEcoMode stores the mode flag, refreshes the home-screen widget service when it is running,
 * and updates the status-bar notice when that option is on; setUseEcoModeFlag writes only the
 * flag. Other helpers record the current Wi-Fi network as the home network together with an
 * always-use choice, detect the widget service among running services, and query tethering through
 * reflection.
 */
package jp.selvania.co.iBattery;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;
import java.util.List;

import jp.selvania.co.iBattery.appwidget.EcoWidget;
import jp.selvania.co.iBattery.notification.NotifyStatusBar;
import jp.selvania.co.iBattery.util.Logger;

/**
 * エコモード関連の処理を行う共通関数郡.
 */
public class EcoFuncs {

	/**
	 * 電池節約機能の有効化無効化を行います.
	 * 
	 * @param context
	 *            サービスやアクティビティのコンテキスト
	 * @param enable
	 *            true = 電池節約機能を有効にします. false = 電池節約機能を無効にします.
	 */
	public static void setUseEcoMode(Context context, boolean enable) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean("pref-key-eco-mode", enable);
		// commit writes synchronously, so the new flag is already stored when the widget service
		// is started.
		e.commit();
		updateAppWidget(context);

		// ステータスバー表示設定の既定値はOSバージョンによって異なる
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			boolean bEcoShowStatus = pref.getBoolean(
					"pref-key-eco-show-status", false);
			if (bEcoShowStatus) {
				NotifyStatusBar.setNotice(context, true, enable);
			}
		} else {
			boolean bEcoShowStatus = pref.getBoolean(
					"pref-key-eco-show-status", true);
			if (bEcoShowStatus) {
				NotifyStatusBar.setNotice(context, true, enable);
			}
		}
	}

	/**
	 * 電池節約機能フラグのみを変更します.
	 * 
	 * @param context
	 *            サービスやアクティビティのコンテキスト
	 * @param enable
	 *            true = 電池節約機能を有効にします. false = 電池節約機能を無効にします.
	 */
	public static void setUseEcoModeFlag(Context context, boolean enable) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean("pref-key-eco-mode", enable);
		e.commit();
	}

	/**
	 * 常に電池節約機能を使用する/しないの状態を保持します.
	 * 
	 * @param usually
	 *            true = 常に使用する。 false = 常に使用しない
	 */
	public static void setUsuallyEcoMode(Context context, boolean usually) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = pref.edit();

		// 今のWIFIの接続先情報を取得
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		String ssid = info.getSSID();

		// The SSID is saved together with the choice, so both true and false record the network
		// connected right now as the home network.
		e.putString("pref-key-use-wifi-home", ssid);
		e.putBoolean("pref-key-use-wifi-home-usually", usually);

		e.commit();
	}

	/**
	 * アプリウィジットが稼働中であれば更新サービスを起動する.
	 * 
	 * @param context
	 *            処理を実行するコンテキスト
	 */
	public static void updateAppWidget(Context context) {
		// The service is only started when it is already found running. This refreshes an existing
		// widget and does nothing when the service is absent.
		if (isRunnningAppWidget(context)) {
			Intent i = new Intent(context, EcoWidget.EcoWidgetService.class);
			context.startService(i);
		}
	}

	/**
	 * アプリウィジット稼働中かどうかをチェック.
	 * 
	 * @param context
	 *            チェック処理を実行するコンテキスト
	 * @return true=アプリウィジットがAndroid上に存在
	 */
	public static boolean isRunnningAppWidget(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 running services are scanned. A match is made on the short class name
		// relative to the package, so renaming or moving the widget service class changes what is
		// detected.
		List<ActivityManager.RunningServiceInfo> runProcess = am.getRunningServices(100);
		if (runProcess != null) {
			for (ActivityManager.RunningServiceInfo app : runProcess) {
				if (app.service.getShortClassName().equals(
						".appwidget.EcoWidget$EcoWidgetService")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * テザリング稼働中かをチェック.
	 * 
	 * @param context チェック処理を実行するコンテキスト
	 * @return true=テザリング稼働中
	 */
	public static boolean isTethering(Context context) {
		boolean tethering = false;
		
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// isWifiApEnabled is looked up by reflection. If the method is missing or the call
			// fails, the catch block reports false.
			Method method = wm.getClass().getMethod("isWifiApEnabled");
			tethering = (Boolean) method.invoke(wm);
			
			Logger.d("tethering " + tethering);
		} catch (Exception e) {
			tethering = false;
			Logger.e("tethering", e);
		}
		return tethering;
	}
}
