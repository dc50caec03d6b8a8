/*
 * Keeps a foreground service running that switches Wi-Fi, mobile data and Bluetooth off while the
 * device sits idle on battery, and later turns back on those that were on. Broadcast receivers for
 * power, battery, screen, unlock, tethering and airplane-mode events read the preferences and set
 * or cancel two alarms. Each alarm restarts the service with a "Kind" extra, and onStartCommand
 * then calls ecoModeOn or ecoModeOff. ecoModeOn saves the current radio states to preferences
 * before switching radios off, and ecoModeOff restores from those saved flags, so a restore only
 * re-enables what the last ecoModeOn found on. The flags isEcoModeStatus and isAutoEcoModeStatus,
 * the wake lock and the preferences are shared by the receivers, the alarm handlers and the bound
 * clients, which reqUpdate tells to refresh.
 */
package jp.selvania.co.iBattery.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.selvania.co.iBattery.DialogActivity;
import jp.selvania.co.iBattery.EcoFuncs;
import jp.selvania.co.iBattery.MainActivity;
import jp.selvania.co.iBattery.R;
import jp.selvania.co.iBattery.consts.Consts;
import jp.selvania.co.iBattery.util.Logger;

/**
 * 節電に使うサービス
 */
public class EcoService extends Service {
	private static final String TAG = EcoService.class.getSimpleName();
	/**
	 * Which interfaces eco mode may touch; ecoModeOn and ecoModeOff reload them from preferences
	 * on every call, so a settings change takes effect at the next switch.
	 */
	private boolean isGps, isWifi, isMobileData, isBluetooth, isBootApp;
	private BluetoothAdapter mBluetoothAdapter;
	private WifiManager mWifiManager;
	private String mSsId;
	private BroadcastReceiver mPowerConnectReceiver, mPowerUnConnectReceiver;
	private BroadcastReceiver mPowerChargingReceiver;
	private BroadcastReceiver mWifiStateChangeReceiver;
	private BroadcastReceiver mScreenOffReceiver;
	private BroadcastReceiver mScreenLockReceiver;
	private BroadcastReceiver mScreenOnReceiver;
	private BroadcastReceiver mWifiConnectReceiver;
	private SharedPreferences mPrefs;
	private Handler mHandler;
	/**
	 * True from ecoModeOn until ecoModeOff. It stops ecoModeOn from saving states twice, and
	 * receivers read it to decide whether radios need restoring or a new start alarm is needed.
	 */
	private boolean isEcoModeStatus = false;
	/**
	 * True while a restore alarm, set from the auto-off time after eco mode turned on, is pending.
	 * While it or isEcoModeStatus is set, receivers do not schedule another start alarm.
	 */
	private boolean isAutoEcoModeStatus = false;
	/**
	 * Set just before this service broadcasts its own airplane-mode change, so
	 * mAirPlaneModeChangeReceiver can tell that change from one made by the user; that receiver
	 * clears it on every airplane-mode broadcast.
	 */
	private boolean isAutoAirPlaneModeChange = false;
	private boolean before_tethering;
	/**
	 * Starts true and is cleared the first time tethering is seen turning on. Until then, a
	 * tethering-stopped event turns the eco preference on without showing the toast.
	 */
	private boolean firstStart = true;
	/**
	 * Raw state values returned by getHtcWimaxState; DISABLED is also its result when the state
	 * cannot be read.
	 */
	private static final int RAW_WIMAX_STATE_DISABLING = 0;
	private static final int RAW_WIMAX_STATE_DISABLED = 1;
	private static final int RAW_WIMAX_STATE_ENABLING = 2;
	private static final int RAW_WIMAX_STATE_ENABLED = 3;
	/**
	 * Filled by getHtcWimaxState with the system service found under CONTEXT_WIMAX_SERVICE and its
	 * getWimaxState method.
	 */
	private Object mService;
	private Method mGetState;

	private static final String CONTEXT_WIMAX_SERVICE = "wimax";
	private BroadcastReceiver mWifiApConnectReceiver;
	/**
	 * Filled by reflection in onCreate. A null string or -1 means the value was not found, and the
	 * tethering receiver is then never registered.
	 */
	private String wifi_ap_state_change_action = null;
	private String extra_wifi_ap_state = null;
	private int wifi_ap_state_enabled = -1;
	private int wifi_ap_state_disabled = -1;

	private BroadcastReceiver mAirPlaneModeChangeReceiver;
	private AlertDialog mAutoAirlineOnDlg = null;
	private AlertDialog mAutoAirlineOffDlg = null;

	/**
	 * One wake lock shared by mEcoOff, onStartCommand, mEcoOn and cancelAlarm. Each holder
	 * releases the old lock before creating a new one, so no earlier lock is left held once the
	 * field is overwritten.
	 */
	PowerManager.WakeLock wakelock;// スリープ抑制に使おうよ

	/** 回線を復帰させ、一定時間後に再びエコモードに入る */
	Runnable mEcoOff = new Runnable() {
		@Override
		public void run() {
			Logger.d("回線ON開始");
			// Releases the previous lock first, because the field is about to point at a new lock
			// and an older held lock could no longer be released.
			if (wakelock != null) {
				if (wakelock.isHeld()) {
					wakelock.release();
				}
			}
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// PARTIAL_WAKE_LOCK keeps the CPU running while the radios come back, until mEcoOn
			// releases it; ON_AFTER_RELEASE only affects the screen timeout when the lock is let
			// go.
			wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "iBattery_WakeLock");
			wakelock.acquire();
			ecoModeOff();
			Logger.d("回線ON開始\u3000Handler_set");
			// After RECOVERY_TIME_DEFAULT, mEcoOn switches eco mode on again, so the two Runnables
			// alternate on mHandler for as long as an auto-off time is set.
			mHandler.postDelayed(mEcoOn, Consts.RECOVERY_TIME_DEFAULT);
		}
	};

	/** エコモードに入り、自動解除時間が設定されていれば復帰を予約する */
	Runnable mEcoOn = new Runnable() {
		@Override
		public void run() {
			Logger.d("回線OFF開始");
			ecoModeOn();
			// The auto-off time is in milliseconds. A value of 0 means eco mode stays on until
			// some other event ends it, and no restore is posted.
			int autoOffTime = mPrefs.getInt("pref-key-eco-auto_off-time", 0);
			if (autoOffTime == 0) {
				isAutoEcoModeStatus = false;
			} else {
				isAutoEcoModeStatus = true;
				Logger.d("回線OFF開始\u3000Handler_set");
				mHandler.postDelayed(mEcoOff, autoOffTime);
				// The lock is dropped here because the next mEcoOff takes a fresh one; it is only
				// needed while the radios are being restored.
				if (wakelock != null) {
					if (wakelock.isHeld()) {
						wakelock.release();
					}
				}
			}
		}
	};

	/**
	 * Clients registered through mBinder. reqUpdate calls updateView on each of them when a
	 * receiver changes the eco-mode preference.
	 */
	private final RemoteCallbackList<IEcoServiceCallback> mCallbackList = new RemoteCallbackList<IEcoServiceCallback>();
	private static final boolean POWER_AND_WIFI = false;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Notification lNotification;
		// From JELLY_BEAN_MR2 on, the ongoing notification gets an icon, title, text and a tap
		// intent that opens MainActivity. Older versions get a bare notification with icon 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			lNotification = new Notification(R.drawable.ic_launcher,
					getString(R.string.app_name), System.currentTimeMillis());
			lNotification.flags = Notification.FLAG_ONGOING_EVENT;
			Intent lIntent = new Intent(this, MainActivity.class);
			lIntent.putExtra("NOTIFICATION_START", false);
			PendingIntent lPendingIntent = PendingIntent.getActivity(this, 1,
					lIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			lNotification.setLatestEventInfo(this,
					getString(R.string.label_notify_title),
					getString(R.string.label_notify_message), lPendingIntent);
		} else {
			lNotification = new Notification(0, getString(R.string.app_name),
					System.currentTimeMillis());
		}
		// Notification id 1 keeps the service in the foreground. The news notification below uses
		// id 0, so neither replaces the other.
		startForeground(1, lNotification);
		mHandler = new Handler();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mSsId = null;

		before_tethering = EcoFuncs.isTethering(EcoService.this);
		// Cleared by any reflection failure below, which skips registering the tethering receiver.
		boolean isTetheringReceiver = true;
		// WifiManagerの非公開フィールドからテザリング状態の通知に使う値を取得する
		try {
			// These are static constants, so get() reads the class value and the mWifiManager
			// argument is ignored. Each value is checked again before use.
			Field fields = mWifiManager.getClass().getDeclaredField(
					"WIFI_AP_STATE_CHANGED_ACTION");
			wifi_ap_state_change_action = (String) fields.get(mWifiManager);

			fields = mWifiManager.getClass().getDeclaredField(
					"EXTRA_WIFI_AP_STATE");
			extra_wifi_ap_state = (String) fields.get(mWifiManager);

			fields = mWifiManager.getClass().getDeclaredField(
					"WIFI_AP_STATE_ENABLED");
			wifi_ap_state_enabled = (Integer) fields.get(mWifiManager);

			fields = mWifiManager.getClass().getDeclaredField(
					"WIFI_AP_STATE_DISABLED");
			wifi_ap_state_disabled = (Integer) fields.get(mWifiManager);
		} catch (SecurityException e) {
			isTetheringReceiver = false;
		} catch (NoSuchFieldException e) {
			isTetheringReceiver = false;
		} catch (IllegalArgumentException e) {
			isTetheringReceiver = false;
		} catch (IllegalAccessException e) {
			isTetheringReceiver = false;
		}

		if (isTetheringReceiver) {
			// All four values must be present, and the two strings must be non-empty, because they
			// serve as the broadcast action and the extra key.
			if (wifi_ap_state_disabled != -1 && wifi_ap_state_enabled != -1
					&& extra_wifi_ap_state != null
					&& extra_wifi_ap_state.equals("") == false
					&& wifi_ap_state_change_action != null
					&& wifi_ap_state_change_action.equals("") == false) {
				mWifiApConnectReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						Logger.d("テザリング");
						// A missing extra gives -1, which matches neither branch, so the event is
						// ignored.
						int status = intent.getIntExtra(extra_wifi_ap_state, -1);
						if (status == wifi_ap_state_enabled) {
							Logger.d("テザリング開始");
							firstStart = false;
							// テザリングが開始した場合は、エコモードを解除する
							boolean state = mPrefs.getBoolean(
									"pref-key-eco-mode", false);
							if (state) {
								Logger.d("テザリング_エコモードフラグOFF");
								EcoFuncs.setUseEcoMode(context, false);
								reqUpdate();

								Toast t = Toast
										.makeText(
												context,
												"\n"
														+ getString(R.string.service_ecomode_off_tethering_on)
														+ "\n",
												Toast.LENGTH_LONG);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();
							}
							// Both alarms are cancelled so that no pending start or restore fires
							// while tethering. The restore is then done directly if eco mode is
							// running.
							cancelAlarm(true);
							cancelAlarm(false);
							isAutoEcoModeStatus = false;
							if (isEcoModeStatus) {
								Logger.d("テザリング_エコモードOFF");
								ecoModeOff();
							}
						} else if (status == wifi_ap_state_disabled) {
							Logger.d("テザリング停止");
							boolean charging = mPrefs.getBoolean(
									"pref-key-eco-charging", true);
							Logger.d("テザリング_charging : " + charging);
							// A true value means eco mode must not start while charging, so the
							// plug state is checked before anything is scheduled.
							if (charging == true) {
								// 充電中はエコモードに切り替えない設定の場合、充電状態を確認する
								IntentFilter ifilter = new IntentFilter(
										Intent.ACTION_BATTERY_CHANGED);
								// With a null receiver, registerReceiver registers nothing and
								// just returns the last sticky ACTION_BATTERY_CHANGED intent.
								// EXTRA_PLUGGED is 0 when running on battery.
								Intent batteryStatus = registerReceiver(null,ifilter);
								int isConnectPlug = batteryStatus.getIntExtra(
										BatteryManager.EXTRA_PLUGGED, 0);

								if (isConnectPlug != 0) {
									Logger.d("テザリング_充電可能");
									// 充電中の場合は、処理を実行しない
									return;
								}
							}

							// エコモードの動作設定
							boolean user_state = mPrefs.getBoolean(
									"pref-key-on-off-user-status", true);
							// pref-key-on-off-user-status acts as the master switch. When it is
							// false, ending tethering does not turn eco mode back on.
							if (user_state) {
								// エコモードでON設定になっている場合
								boolean state = mPrefs.getBoolean(
										"pref-key-eco-mode", false);
								if (state == false) {
									// エコモードが無効の場合は有効にする
									Logger.d("テザリング_エコモードフラグ有効");
									EcoFuncs.setUseEcoMode(context, true);
									reqUpdate();
									if (!firstStart) {
										Toast t = Toast
												.makeText(
														context,
														"\n"
																+ getString(R.string.service_ecomode_on_tethering_off)
																+ "\n",
																Toast.LENGTH_LONG);
										t.setGravity(Gravity.CENTER, 0, 0);
										t.show();
									}
								}

								// The screen and keyguard checks below match the ones in the
								// power-disconnect receiver. An unlocked screen that is on means
								// the device is in use, so nothing is scheduled.
								PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
								boolean isScreenOn = pm.isScreenOn();

								if (isScreenOn) {
									// スクリーンがついていれば、キーロックのが掛かっているか否かをチェックする
									KeyguardManager keyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
									boolean isKeyguard = keyGuardManager
											.inKeyguardRestrictedInputMode();
									if (!isKeyguard) {
										// キーロックがかかっていない場合は、画面が表示されているので処理しない
										Logger.d("テザリング_KeyLock off");
										return;
									} else {
										Logger.d("テザリング_KeyLock ON");
										// Comeback timing 0 restores at screen on and 1 restores
										// at unlock (see mScreenOnReceiver and
										// mScreenLockReceiver). With 0, a locked screen that is
										// still on does not start eco mode.
										int screenLock = mPrefs.getInt(
												"pref-key-eco-comeback-timing", 1);
										if (screenLock == 0) {
											Logger.d("テザリング_解除タイミング 画面復帰");
											// 画面復帰タイミングの設定で、キーロックがかかっている場合は、エコモードを起動させない
											return;
										}
									}
								}

								// エコモードの動作をするかどうかの確認
								boolean def_state = mPrefs.getBoolean(
										"pref-key-eco-mode", false);
								// The preference is read again here because the branch above may
								// have just set it to true.
								if (def_state) {
									// ECOモードが有効の設定の場合
									// エコモード起動状態でもない
									if (!isEcoModeStatus) {
										// アイドル時間解除待ちの状態でもない
										if (!isAutoEcoModeStatus) {
											// アラームをセット
											Logger.d("テザリング_HANDLEセット");
											int start_time = mPrefs
													.getInt("pref-key-eco-start-time", Consts.START_TIME_DEFAULT);
											// The start time is a delay in milliseconds. When it
											// elapses, the alarm restarts this service with Kind
											// "ModeOn".
											createAlarm(true, start_time);
										}
									}
								}
							}
						}
					}
				};
				registerReceiver(mWifiApConnectReceiver, new IntentFilter(wifi_ap_state_change_action));
			}
		}
		// 電源状態をチェックするにあたり使う
		mPowerConnectReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.d("Power Connected");
				// This receiver does anything only when the "no eco mode while charging"
				// preference is true. It then clears the eco preference, notifies clients, cancels
				// both alarms and restores the radios.
				boolean charging = mPrefs.getBoolean("pref-key-eco-charging", true);
				if (charging == true) {
					// 充電中はエコモードに切り替えない設定の場合
					boolean state = mPrefs.getBoolean(
							"pref-key-eco-mode", false);
					if (state) {
						// エコモードのフラグが有効状態の場合は、無効に切り替える
						EcoFuncs.setUseEcoMode(context, false);
						reqUpdate();
						
						Toast t = Toast
								.makeText(
										context,
										"\n"
												+ getString(R.string.service_ecomode_off_charging_on)
												+ "\n",
												Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
					// The pending-restore flag is reset together with the alarms it refers to, so
					// later screen-off or unplug events may schedule a new start.
					isAutoEcoModeStatus = false;
					cancelAlarm(true);
					cancelAlarm(false);
					if (isEcoModeStatus) {
						ecoModeOff();
					}
				}
			}
		};
		registerReceiver(mPowerConnectReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
		mPowerChargingReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// インストールから7日経過後に一度だけお知らせ通知を出す
				boolean notificationStatus = mPrefs.getBoolean("pref-key-view-info-notification", false);
				if (notificationStatus == false) {
					String path = getApplicationInfo().publicSourceDir;
					File file = new File(path);
					long date = file.lastModified();
					long nowdate = System.currentTimeMillis();
					// TIME_WEEK = 604800000 ms, one week. This stays within int
					// range before it is added to the long date.
					if (date + Consts.TIME_WEEK < nowdate) {
						// The flag is committed before the notification is posted, so later
						// battery broadcasts skip this block even if posting fails.
						SharedPreferences.Editor ed = mPrefs.edit();
						ed.putBoolean("pref-key-view-info-notification",true);
						ed.commit();
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						Intent notificationIntent = new Intent(Intent.ACTION_VIEW);

						// The device locale's language code, lowercased, is passed to the news
						// page as its language parameter.
						String language = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
						notificationIntent.setData(Uri.parse("http://news.example/app_news/ibattery/rd.php?hl=" + language));

						PendingIntent pendingintent = PendingIntent.getActivity(
								EcoService.this, 0, notificationIntent,
								PendingIntent.FLAG_ONE_SHOT);

						Notification notification = new Notification();
						notification.icon = R.drawable.ic_launcher;
						notification.tickerText = getString(R.string.service_news_notification);
						notification
						.setLatestEventInfo(
								EcoService.this,
								getString(R.string.service_news_notification),
								getString(R.string.service_news_notification_message),
								pendingintent);
						// FLAG_AUTO_CANCEL removes the notification on tap; the ONE_SHOT
						// PendingIntent can open the page only once.
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notification.defaults |= Notification.DEFAULT_ALL;
						notificationManager.notify(0, notification);
					}
				}
				Logger.d("Power 残量");
				// バッテリー残量に応じて、機内モードに切り替えるかチェックする
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,0);

				// 自動機内モード切り替えの値
				int airline_start = mPrefs.getInt(
						"pref-key-eco-start-airline", Consts.START_AIRLINE_DEFAULT);
				// airline_start is a battery level threshold (default 5). A value of 0 turns off
				// the automatic airplane-mode switch. From Android 4.2 on, only the system may
				// switch airplane mode, so the switch is made only before that.
				if (mPrefs.getBoolean("pref-key-eco-mode", false) == true &&
						airline_start != 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// The switch is made only when airplane mode is currently off, tethering is
					// not active, the device is on battery and the level is at or below the
					// threshold.
					int airLineMode = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
					if (airLineMode != 1) {
						// 機内モードが無効の場合のみ適用
						if (EcoFuncs.isTethering(context) == false) {
							// テザリング中は機内モードへ切り替えをしない
							// 充電中でない場合のみ適用
							if (plugged != BatteryManager.BATTERY_PLUGGED_AC && 
									plugged != BatteryManager.BATTERY_PLUGGED_USB &&
									plugged != BatteryManager.BATTERY_PLUGGED_WIRELESS){
								// 設定の値以下

								if (level <= airline_start) {
									// 通話中の場合は機内モードへの切り替えをしない
									TelephonyManager telephonyManager = (TelephonyManager) context
											.getSystemService(Context.TELEPHONY_SERVICE);
									// The switch is skipped during a ringing or active call; only
									// CALL_STATE_IDLE passes.
									if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE){
										PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
										boolean isScreenOn = pm.isScreenOn();
										if(isScreenOn){
											// スクリーンがついていれば、キーロックのが掛かっているか否かをチェックする
											KeyguardManager keyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
											boolean isKeyguard = keyGuardManager.inKeyguardRestrictedInputMode();
											// With the screen on, the switch needs a locked
											// screen, active eco mode and airplane mode still off,
											// which is read again here just before writing.
											if(isKeyguard && isEcoModeStatus
													&& Settings.System.getInt(getContentResolver(),Settings.System.AIRPLANE_MODE_ON,0)==0){
												// 機内モードに切り替える
												Settings.System.putInt(getContentResolver(),Settings.System.AIRPLANE_MODE_ON, 1);

												// 変更したことのフラグをたてる
												SharedPreferences.Editor ed = mPrefs.edit();
												ed.putBoolean("pref-key-auto-change-app",true);
												ed.commit();
												// 自動切り替えに変更したことを追加する
												isAutoAirPlaneModeChange = true;
												Intent it = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
												it.putExtra("state", 1);
												sendBroadcast(it);
											}
										} else {
											// スクリーンOFFの場合
											if (isEcoModeStatus
													&& Settings.System.getInt(getContentResolver(),Settings.System.AIRPLANE_MODE_ON,0)==0){
												// 機内モードに切り替える
												Settings.System.putInt(getContentResolver(),Settings.System.AIRPLANE_MODE_ON, 1);

												// 変更したことのフラグをたてる
												SharedPreferences.Editor ed = mPrefs.edit();
												ed.putBoolean("pref-key-auto-change-app",true);
												ed.commit();
												// 自動切り替えに変更したことを追加する
												isAutoAirPlaneModeChange = true;
												Intent it = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
												it.putExtra("state", 1);
												sendBroadcast(it);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		};
		registerReceiver(mPowerChargingReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		mPowerUnConnectReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.d("Power UnConnected");
				// Unplugging acts only while the master switch is on. It may first turn the eco
				// preference back on, then schedule the start alarm under the same screen and lock
				// rules as the tethering receiver.
				boolean user_state = mPrefs.getBoolean("pref-key-on-off-user-status", true);
				if (user_state) {
					boolean charging = mPrefs.getBoolean("pref-key-eco-charging", true);
					if (charging) {
						// 充電中はエコモードに切り替えない設定の場合
						boolean state = mPrefs.getBoolean(
								"pref-key-eco-mode", false);
						if (!state) {
							// With tethering active, the eco preference is not re-enabled and
							// nothing else in this receiver runs.
							if (EcoFuncs.isTethering(context)) {
								// テザリングが有効なら処理させない
								return;
							}
							//  エコモードを有効にする
							EcoFuncs.setUseEcoMode(context, true);
							reqUpdate();
							Toast t = Toast.makeText(
									context, 
									"\n"+ getString(R.string.service_ecomode_on_charging_off) + "\n",
									Toast.LENGTH_LONG);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						}
					}

					// テザリング中にはエコモードに切り替えない
					if(EcoFuncs.isTethering(context)==false){
						PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
						boolean isScreenOn = pm.isScreenOn();
						if(isScreenOn){
							// スクリーンがついていれば、キーロックのが掛かっているか否かをチェックする
							KeyguardManager keyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
							boolean isKeyguard = keyGuardManager.inKeyguardRestrictedInputMode();
							if(!isKeyguard){
								// キーロックがかかっていない場合は、画面が表示されているので処理しない
								return;
							} else {
								Logger.d("KeyLock ON");
								int screenLock = mPrefs.getInt("pref-key-eco-comeback-timing", 1);
								if(screenLock == 0){
									// 画面復帰タイミングの設定で、キーロックがかかっている場合は、エコモードを起動させない
									return;
								}
							}
						}
						// エコモードの動作をするかどうかの確認
						boolean def_state = mPrefs.getBoolean(
								"pref-key-eco-mode", false);
						// The eco preference is read again because the block above may have just
						// enabled it. No alarm is set if eco mode is already running or a restore
						// is pending.
						if (def_state && !isEcoModeStatus
								&& !isAutoEcoModeStatus) {
							// エコモードが起動しておらず、かつ自動アイドル切り替えの待機状態でもない
							Logger.d("電源ケーブルOFF");
							int start_time = mPrefs.getInt(
									"pref-key-eco-start-time", Consts.START_TIME_DEFAULT);
							createAlarm(true, start_time);
						}
					}
				}
			}
		};
		registerReceiver(mPowerUnConnectReceiver, new IntentFilter(
				Intent.ACTION_POWER_DISCONNECTED));
		mScreenOffReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.d("SCREEN_OFF");
				// Screen-off never starts eco mode while tethering, so it does not interfere with
				// the hotspot.
				if (EcoFuncs.isTethering(context)) {
					// テザリング処理中の場合は干渉しない
					Logger.d("SCREEN_OFF_テザリング中");
				} else {
					// テザリング中ではないので、充電中かどうかを判断する
					boolean charging = mPrefs
							.getBoolean(
									"pref-key-eco-charging",
									true);
					IntentFilter ifilter = new IntentFilter(
							Intent.ACTION_BATTERY_CHANGED);
					Intent batteryStatus = registerReceiver(null, ifilter);
					int isConnectPlug = batteryStatus.getIntExtra(
							BatteryManager.EXTRA_PLUGGED, 0);

					Logger.d("SCREEN_OFF_充電状況 : "+ isConnectPlug);
					// Scheduling goes ahead when the charging rule is off or the device is on
					// battery. For example, with the preference true and EXTRA_PLUGGED 2 (USB),
					// nothing is scheduled.
					if (charging == false || isConnectPlug == 0) {
						// エコモードの動作をするかどうかの確認
						boolean def_state = mPrefs
								.getBoolean(
										"pref-key-eco-mode",
										false);
						if (def_state && !isEcoModeStatus
								&& !isAutoEcoModeStatus) {
							// エコモードが起動しておらず、かつ自動アイドル切り替えの待機状態でもない
							Logger.d("SCREEN_OFF_エコモードHandle登録");
							int start_time = mPrefs
									.getInt(
											"pref-key-eco-start-time",
											Consts.START_TIME_DEFAULT);
							createAlarm(true, start_time);
						}
					}
				}
			}
		};
		registerReceiver(mScreenOffReceiver,
				new IntentFilter(Intent.ACTION_SCREEN_OFF));

		mScreenOnReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.d("SCREEN_ON");
				boolean isKeyguard;
				// キーロックが掛かっているか否かをチェックする
				KeyguardManager keyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				isKeyguard = keyGuardManager.inKeyguardRestrictedInputMode();
				if (isKeyguard) {
					Logger.d("SCREEN_ON_KeyLock ON");
				} else {
					Logger.d("SCREEN_ON_KeyLock OFF");
				}
				int screenLock = mPrefs.getInt(
						"pref-key-eco-comeback-timing", 1);
				Logger.d("SCREEN_ON_KEY_LOCK_status : "+ screenLock);
				// With comeback timing 1 and a locked screen, the restore waits for
				// ACTION_USER_PRESENT, which mScreenLockReceiver handles. Otherwise both alarms
				// are cancelled and the radios are restored now.
				if (screenLock == 1
						&& isKeyguard) {
					// ロック解除タイミングの設定でキーロックがかかっている場合は、処理をしない
				} else {
					cancelAlarm(true);
					cancelAlarm(false);
					isAutoEcoModeStatus = false;
					Logger.d("SCREEN_ON_Handler off");
					if (isEcoModeStatus) {
						Logger.d("SCREEN_ON_エコモード停止 : "+ screenLock);
						ecoModeOff();
					}
					boolean user_state = mPrefs.getBoolean(
							"pref-key-on-off-user-status",
							true);
					// 自動切り替えになっているか判断する
					if (Settings.System.getInt(getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
						if (user_state == true) {
							if (mPrefs.getBoolean(
									"pref-key-auto-change-app",
									false)) {
								// 自動でONにした場合はダイアログを出す
								Intent activity = new Intent(context, 
										DialogActivity.class);
								activity.putExtra("intent-key-dialog-type", DialogActivity.TYPE_END_AIRLINE);
								activity.putExtra("intent-key-dialog-title",
										getString(R.string.setting_label_auto_airline));
								activity.putExtra("intent-key-dialog-message",
										getString(R.string.service_dialog_end_airline));
								// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
								// receiver's context, which is not an activity.
								activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								context.startActivity(activity);
							}
						}
					}
				}
			}
		};
		registerReceiver(mScreenOnReceiver,
				new IntentFilter(Intent.ACTION_SCREEN_ON));
		mScreenLockReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				Logger.d("KEY_LOCK");
				// キーロック解除のタイミングなので、エコモードを解除する
				int screenLock = mPrefs.getInt(
						"pref-key-eco-comeback-timing", 1);
				// エコモードの動作を設定するかどうかの確認
				boolean state = mPrefs.getBoolean(
						"pref-key-eco-mode", false);
				// The restore on unlock applies only with the eco preference on and comeback
				// timing 1. The airplane-mode dialog check below runs either way.
				if (state && screenLock == 1) {
					// ロック解除タイミングの設定の場合
					isAutoEcoModeStatus = false;
					cancelAlarm(true);
					cancelAlarm(false);
					Logger.d("KEY_LOCK_Handler off");
					if (isEcoModeStatus) {
						Logger.d("KEY_LOCK_エコモード停止");
						// ECOモードが実行の場合は、モバイルデータ系を復帰させる
						ecoModeOff();
					}
				}
				boolean user_state = mPrefs.getBoolean("pref-key-on-off-user-status", true);
				// 自動切り替えになっているか判断する
				if (Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
					if (user_state == true) {
						if (mPrefs.getBoolean("pref-key-auto-change-app", false)) {
							Intent activity = new Intent(context,DialogActivity.class);
							activity.putExtra("intent-key-dialog-type",DialogActivity.TYPE_END_AIRLINE);
							activity.putExtra("intent-key-dialog-title",getString(R.string.setting_label_auto_airline));
							activity.putExtra("intent-key-dialog-message",getString(R.string.service_dialog_end_airline));
							activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							context.startActivity(activity);
						}
					}
				}
			}
		};
		registerReceiver(mScreenLockReceiver,
				new IntentFilter(Intent.ACTION_USER_PRESENT));
		mAirPlaneModeChangeReceiver = new BroadcastReceiver() {
			// 切り替えの処理を行う
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.d("機内モード");
				// A broadcast that this service did not flag comes from the user or the system, so
				// the auto-change preference is cleared. The end-airplane dialog is then no longer
				// offered.
				if (isAutoAirPlaneModeChange == false) {
					// ユーザーが切り替えた場合は、自動切り替えのフラグを戻す
					SharedPreferences.Editor ed = mPrefs.edit();
					ed.putBoolean("pref-key-auto-change-app",false);
					ed.commit();
				}
				isAutoAirPlaneModeChange = false;
			}
		};
		registerReceiver(mAirPlaneModeChangeReceiver,new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String Kind = null;
		int ret=0;

		// A null intent, as on a system restart, or an intent without extras falls back to the
		// superclass result with no eco action.
		if(intent==null || intent.getExtras()==null){
			ret= super.onStartCommand(intent, flags, startId);
		}
		else{
			Kind = intent.getExtras().getString("Kind");
			if(Kind!=null){
				// createPendingIntent stores Flag = true for ModeOn and false for ModeOff. Both
				// the kind and the flag must match, so a mixed pair does nothing.
				if(Kind.equals("ModeOff") && !intent.getExtras().getBoolean("Flag")){
					Logger.d("回線ON開始_ModeOff");
					if (wakelock != null) {
						if(wakelock.isHeld()) {
							wakelock.release();
						}
					}
					// The wake lock stays held while the radios come back, until the ModeOn alarm
					// below releases it.
					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "iBattery_WakeLock");
					wakelock.acquire();

					ecoModeOff();
					// ModeOff always schedules ModeOn after RECOVERY_TIME_DEFAULT, so a restore
					// from an auto-off alarm is temporary. For example, with an auto-off time of
					// 600000 ms, radios go off at T, come back at T+600000, and go off again
					// RECOVERY_TIME_DEFAULT later.
					createAlarm(true, Consts.RECOVERY_TIME_DEFAULT);
				} else if (Kind.equals("ModeOn") && intent.getExtras().getBoolean("Flag")){
					int autoOffTime = mPrefs.getInt("pref-key-eco-auto_off-time",0);
					Logger.d("回線OFF開始_ModeOn");
					boolean state = mPrefs.getBoolean("pref-key-eco-mode", false);
					// ModeOn switches radios off only if the eco preference is still on, but it
					// releases the wake lock in every case.
					if (state) {
						ecoModeOn();
						if(autoOffTime==0){
							isAutoEcoModeStatus = false;
						}
						else{
							isAutoEcoModeStatus = true;
							// A non-zero auto-off time schedules the ModeOff alarm and marks a
							// restore as pending.
							createAlarm(false, autoOffTime);
						}
					}
					if (wakelock != null) {
						if(wakelock.isHeld()) {
							wakelock.release();
						}
					}					 
				}
			}
			// START_NOT_STICKY means that if the process is killed after an alarm start, the
			// system does not recreate the service just to redeliver it.
			ret = Service.START_NOT_STICKY;
		}
		return ret;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d("Destroy");
		// Pending alarms are cancelled so they cannot restart the service after it is gone. The
		// tethering receiver is unregistered only if onCreate registered it.
		cancelAlarm(true);
		cancelAlarm(false);
		if (mWifiApConnectReceiver != null) {
			unregisterReceiver(mWifiApConnectReceiver);
		}
		unregisterReceiver(mPowerConnectReceiver);
		unregisterReceiver(mPowerUnConnectReceiver);
		unregisterReceiver(mPowerChargingReceiver);
		unregisterReceiver(mScreenOnReceiver);
		unregisterReceiver(mScreenOffReceiver);
		unregisterReceiver(mScreenLockReceiver);
		unregisterReceiver(mAirPlaneModeChangeReceiver);
	}

	private void ecoModeOn() {
		// A second call while eco mode is active returns without saving states, so the saved
		// states from the first call are not overwritten with "off".
		if (isEcoModeStatus) {
			Logger.d("eco-mode on:2重起動防止");
		} else {
			Logger.d("eco-mode on");
			isEcoModeStatus = true;
			// interfaceの設定
			isGps = mPrefs.getBoolean("pref-key-eco-gps",
					true);
			isWifi = mPrefs.getBoolean("pref-key-eco-wifi",
					true);
			isMobileData = mPrefs.getBoolean(
					"pref-key-eco-mobile-data",
					true);
			isBluetooth = mPrefs.getBoolean("pref-key-eco-bluetooth",
					true);
			isBootApp = mPrefs.getBoolean("pref-key-eco-boot-app",
					true);
			// Current states are saved before anything is switched off, so ecoModeOff re-enables
			// only the interfaces that were on. The GPS state is always saved as false.
			SharedPreferences.Editor edit = mPrefs.edit();
			boolean gpsState = false;
			boolean wifiState = mWifiManager.isWifiEnabled(); // Wifiのステータスの取得
			boolean mdataState; // モバイルデータのステータスの取得
			// From LOLLIPOP on, the mobile-data state comes from TelephonyManager. Earlier
			// versions go through ConnectivityManager's inner service. The two helpers return
			// different defaults on failure.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mdataState = getMobileDataState();
			} else {
				mdataState = getMobileDataEnabled();
			}
			boolean btState = false; // BlueToothのステータスの取得
			if (mBluetoothAdapter != null) {
				btState = mBluetoothAdapter.isEnabled();
			}
			edit.putBoolean("pref-key-save-state-gps", gpsState); // GPSのステータス保存
			edit.putBoolean("pref-key-save-state-wifi", wifiState); // Wifiのステータス保存
			edit.putBoolean("pref-key-save-state-mobile-data",mdataState);// モバイルデータのステータス保存
			edit.putBoolean("pref-key-save-state-bluetooth", btState);// Bluetoothのステータス保存
			edit.commit();
			if (isGps == true) {
			}
			// Wi-Fi is left alone whenever pref-key-use-wifi-home holds any value. The same check
			// in ecoModeOff keeps the two sides matching.
			String wifiHome = mPrefs.getString("pref-key-use-wifi-home", null);
			if (wifiHome == null && isWifi == true && wifiState == true) {
				Logger.d("Wifi off");
				mWifiManager.setWifiEnabled(false);
			}
			if (isMobileData == true && mdataState == true) {
				Logger.d("Mobile off");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					setMobileDataState(false);
				} else {
					setMobileDataEnabled(false);
				}
			}
			if (isBluetooth == true && btState == true) {
				Logger.d("Bluetooth off");
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.disable();
				}
			}
			// 起動中のアプリを終了させる
			if (isBootApp == true) {
				Logger.d("BootApp off");
				clearAllProcess();
			}
		}
	}

	private void ecoModeOff() {
		Logger.d("eco-mode off");
		// Unlike ecoModeOn, there is no guard here, so every call tries to restore. Saved flags
		// that were never written read as false, and nothing is re-enabled for them.
		isEcoModeStatus = false;
		isGps = mPrefs.getBoolean("pref-key-eco-gps",true);
		isWifi = mPrefs.getBoolean("pref-key-eco-wifi",true);
		isMobileData = mPrefs.getBoolean("pref-key-eco-mobile-data",true);
		isBluetooth = mPrefs.getBoolean("pref-key-eco-bluetooth",true);
		isBootApp = mPrefs.getBoolean("pref-key-eco-boot-app",true);
		boolean wifiState = mPrefs.getBoolean("pref-key-save-state-wifi", false);
		boolean btState = mPrefs.getBoolean("pref-key-save-state-bluetooth", false);
		boolean mdataState = mPrefs.getBoolean("pref-key-save-state-mobile-data",false);

		if (isGps == true) {
		}
		String wifiHome = mPrefs.getString("pref-key-use-wifi-home", null);
		// Example: saved Wi-Fi true, eco-wifi preference true and no home Wi-Fi value gives
		// setWifiEnabled(true). Any false among the three leaves Wi-Fi as it is.
		if (wifiHome == null && isWifi == true && wifiState == true) {
			Logger.d("Wifi on");
			mWifiManager.setWifiEnabled(true);
		}
		if (isBluetooth == true && btState == true) {
			Logger.d("Bluetooth on");
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.enable();
			}
		}
		if (isMobileData == true && mdataState == true) {
			Logger.d("mobileData on");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				setMobileDataState(true);
			} else {
				setMobileDataEnabled(true);
			}
		}
	}

	private void clearAllProcess() {
		ArrayList<ApplicationInfo> AppList = new ArrayList<ApplicationInfo>();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Each running process name is looked up as a package name. Names that are not packages
		// throw NameNotFoundException and are skipped, so only processes whose name matches a
		// package are killed.
		List<ActivityManager.RunningAppProcessInfo> RunProcess = am.getRunningAppProcesses();
		PackageManager pm = getPackageManager();

		if (RunProcess != null) {
			for (ActivityManager.RunningAppProcessInfo app : RunProcess) {
				try {
					ApplicationInfo AppInfo = pm.getApplicationInfo(
							app.processName, 0);
					AppList.add(AppInfo);
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}

		if (AppList != null) {
			for (int i = 0; i < AppList.size(); i++) {
				ApplicationInfo AI = AppList.get(i);
				// プロセスをKill
				am.killBackgroundProcesses(AI.processName);
			}
		}
	}

	/*
	 * モバイルデータ使用の有効化、無効化切り替え
	 * 
	 * @param state true:有効、ｆalse:無効
	 */
	private void setMobileDataEnabled(final boolean state) {
		ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Class conmanClass = null;
		try {
			// Reads ConnectivityManager's private mService field and calls
			// setMobileDataEnabled(boolean) on that object by reflection. Every failure is printed
			// and ignored, so callers cannot tell whether the change happened.
			conmanClass = Class.forName(conman.getClass().getName());
			final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField.get(conman);
			final Class<?> iConnectivityManagerClass = Class.forName(
					iConnectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod(
					"setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, state);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * モバイルデータ接続状態の取得
	 * 
	 * @return true: 接続中 / false: 未接続中
	 */
	private boolean getMobileDataEnabled() {
		// The result defaults to true, so if reflection fails ecoModeOn saves mobile data as on
		// and later tries to switch it.
		boolean mobileDataEnabled = true;
		ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Class conmanClass = null;
		try {
			conmanClass = Class.forName(conman.getClass().getName());
			final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField.get(conman);
			final Class<?> iConnectivityManagerClass = Class.forName(
					iConnectivityManager.getClass().getName());
			final Method getMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod(
					"getMobileDataEnabled");
			getMobileDataEnabledMethod.setAccessible(true);
			mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(iConnectivityManager);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return mobileDataEnabled;
	}

	public int getHtcWimaxState() {
		try {
			// Looks up the system service named by CONTEXT_WIMAX_SERVICE and its getWimaxState
			// method, keeping both in fields for the call below.
			mService = getSystemService(CONTEXT_WIMAX_SERVICE);
			mGetState = mService.getClass().getMethod("getWimaxState");
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		// If the call below throws one of the caught exceptions, the result stays
		// RAW_WIMAX_STATE_DISABLED.
		int wimaxState = RAW_WIMAX_STATE_DISABLED;
		try {
			wimaxState = (Integer) mGetState.invoke(mService);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return wimaxState;
	}

	public void setHtcWimax(boolean state) {
		// The service is looked up by name. When none is registered under that name, the method
		// does nothing.
		final Object htcWimaxManager = getSystemService(CONTEXT_WIMAX_SERVICE);
		if (htcWimaxManager != null) {
			Method setWimaxEnabled = null;
			try {
				setWimaxEnabled = htcWimaxManager.getClass().getMethod("setWimaxEnabled",
						Boolean.TYPE);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				if (state) {
					setWimaxEnabled.invoke(htcWimaxManager, Boolean.TRUE);
				} else {
					setWimaxEnabled.invoke(htcWimaxManager, Boolean.FALSE);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	private static final String CONTEXT_WIMAX_SERVICE_SAMSUNG = "WiMax";

	public void setSamsungWimax(boolean state) {
		// Same steps as setHtcWimax, but using the service name in CONTEXT_WIMAX_SERVICE_SAMSUNG.
		final Object samsungWimaxManager = getSystemService(CONTEXT_WIMAX_SERVICE_SAMSUNG);

		if (samsungWimaxManager != null) {

			Method setWimaxEnabled = null;
			try {
				setWimaxEnabled = samsungWimaxManager.getClass().getMethod("setWimaxEnabled",
						Boolean.TYPE);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				if (state) {
					setWimaxEnabled.invoke(samsungWimaxManager, Boolean.TRUE);
				} else {
					setWimaxEnabled.invoke(samsungWimaxManager, Boolean.FALSE);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	private final IEcoService.Stub mBinder = new IEcoService.Stub() {
		@Override
		public void registerCallback(IEcoServiceCallback cb) throws RemoteException{
			// A new client is told to refresh at once, so its view matches the current state
			// without waiting for the next reqUpdate.
			mCallbackList.register(cb);
			cb.updateView();
		}

		@Override
		public void unregisterCallback(IEcoServiceCallback cb) throws RemoteException {
			mCallbackList.unregister(cb);
		}
	};

	public void reqUpdate(){
		// beginBroadcast and finishBroadcast must always be paired, and only one broadcast may be
		// open at a time. The receivers call this from the main thread, one after another.
		final int n = mCallbackList.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mCallbackList.getBroadcastItem(i).updateView();
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing the dead
				// object for us.
			}
		}
		mCallbackList.finishBroadcast();
	}
	/**
	 * 
	 * @param on
	 *            true：eco on false:eco off
	 * @param wakeTime
	 *            このタイミングでOnOff
	 */
	public void createAlarm(boolean on, int wakeTime) {
		Logger.d("CreateAlarm : " + on);
		// アラームの設置
		Calendar calendar = Calendar.getInstance();
		// The alarm time is now plus wakeTime in milliseconds. For example, now = 1000000 and
		// wakeTime = 300000 gives 1300000. RTC_WAKEUP wakes the device; from API 19 on, set() may
		// be delivered later than asked.
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MILLISECOND, wakeTime);

		PendingIntent pi = EcoService.this.createPendingIntent(on);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pi);
	}

	/**
	 * 
	 * @param on
	 *            true：eco on false:eco off
	 */
	public void cancelAlarm(boolean on) {
		Logger.d("CancelAlarm : " + on);
		// Cancelling needs a PendingIntent that matches the scheduled one. createPendingIntent
		// rebuilds it with the same component and request code for the given kind.
		PendingIntent pi = EcoService.this.createPendingIntent(on);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pi);
		// The ModeOn alarm would have released the wake lock that the ModeOff alarm took.
		if (on && wakelock != null && wakelock.isHeld()) {
			wakelock.release();
		}
	}

	/**
	 * アラームでこのサービスを起動するためのPendingIntentを作成する
	 * 
	 * @param on
	 *            アラームの種類
	 * @return アラーム用インテント
	 */
	public PendingIntent createPendingIntent(boolean on) {
		Logger.d("CreateIntent : " + on);
		// The intent targets this service, so the alarm arrives in onStartCommand with the Kind
		// and Flag extras read there.
		Intent intent = new Intent(getBaseContext(),EcoService.class);
		if (on) {
			intent.putExtra("Kind", "ModeOn");
		} else {
			intent.putExtra("Kind", "ModeOff");
		}
		intent.putExtra("Flag", on);
		// Extras are not part of PendingIntent matching, so each kind has its own request code
		// (ModeOn 1, ModeOff 0); a shared one would keep the first kind's extras.
		// FLAG_ONE_SHOT lets the PendingIntent be sent only once.
		PendingIntent sender = PendingIntent.getService(getBaseContext(), on ? 1 : 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		return sender;
	}

	
	public void setMobileDataState(boolean mobileDataEnabled) {
		try {
			TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Calls TelephonyManager's setDataEnabled(boolean) by reflection. Any exception is
			// logged and swallowed, so a failed switch leaves mobile data unchanged without
			// notice.
			Method setMobileDataEnabledMethod = telephonyService.getClass()
					.getDeclaredMethod("setDataEnabled",boolean.class);

			if (null != setMobileDataEnabledMethod) {
				setMobileDataEnabledMethod.invoke(telephonyService,mobileDataEnabled);
			}
		} catch (Exception ex) {
			Logger.v("Error setting mobile data state");
			ex.printStackTrace();
		}
	}

	public boolean getMobileDataState() {
		// The result defaults to false, so when reflection fails ecoModeOn saves mobile data as
		// off and neither switches it off nor restores it.
		boolean enabled = false;
		try {
			TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			Method getMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("getDataEnabled");

			if (null != getMobileDataEnabledMethod) {
				enabled = (Boolean) getMobileDataEnabledMethod.invoke(telephonyService);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return enabled;
	}
}
