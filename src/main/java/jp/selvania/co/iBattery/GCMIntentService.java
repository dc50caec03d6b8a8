/*
 * Receives push messages through the GCM base service and turns them into a status-bar
 * notification. It also forwards registration and unregistration of the device id to the server
 * helper. Each message is filtered first: it is dropped when it names a newer or older version
 * than the installed one, or when its language rule excludes the device locale. Messages that pass
 * build a notification whose tap opens either a URI from the message or the main activity.
 */
package jp.selvania.co.iBattery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import jp.selvania.co.iBattery.gcm.ServerUtilities;
import jp.selvania.co.iBattery.util.Logger;

/**
 * GCMサービス用クラス.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The base class receives the sender id it uses for registration.
        super("YOUR_GCM_SENDER_ID");
        
        Logger.d("GCMService : Created");
    }

    @Override
    protected void onError(Context context, String errorId) {
        Logger.d("GCMService : error : " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        generateNotification(context, intent);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Logger.d("GCMService : Device registered: regId = " + registrationId);
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Logger.d("GCMService : Device unregistered");
    	// The server is told only when a prior server registration is recorded; otherwise the
    	// callback is just logged.
    	if (GCMRegistrar.isRegisteredOnServer(context)) {
    		ServerUtilities.unregister(context, registrationId);
    	} else {
    		Logger.d("GCMService : Ignoring unregister callback");
    	}
    }

    @SuppressWarnings("deprecation")
	private static void generateNotification(Context context, Intent intent) {
        // 現在の自身のバージョンを取得
        float v_name = 0.0f;
		try {
			// The installed versionName is parsed as a decimal such as 1.5. It stays 0 when the
			// package is not found, and 0 disables both version checks below.
			v_name = Float.valueOf(
					context.getPackageManager().getPackageInfo(
							"jp.selvania.co.iBattery",
							PackageManager.GET_META_DATA).versionName);
		} catch (PackageManager.NameNotFoundException e1) {
		}
        
		float v_name_up = 0.0f;
		// An absent or empty extra leaves the value at 0, which also disables that check.
		if(intent.hasExtra("v_name_up")) {
			
			if(intent.getStringExtra("v_name_up").isEmpty() == false) {
				v_name_up = Float.valueOf(intent.getStringExtra("v_name_up"));
			}
		}
		
		float v_name_down = 0.0f;
		if(intent.hasExtra("v_name_down")) {
			
			if(intent.getStringExtra("v_name_down").isEmpty() == false) {
				v_name_down = Float.valueOf(
						intent.getStringExtra("v_name_down"));
			}
		}
		
		// バージョン更新・ロールバックの指示がない場合のみ通知する
		if (!((v_name_up != 0.0f) && 
				(v_name != 0.0f) && (v_name_up > v_name))
				&& !((v_name_down != 0.0f) &&
				(v_name != 0.0f) && (v_name_down < v_name))) {
			// Reached only when neither version check fired. Example: with 1.5 installed,
			// v_name_up 1.6 or v_name_down 1.4 skips the notification, while v_name_up 1.5 lets it
			// through.
			String strLang = "";
			if(intent.hasExtra("lang")) {
				if(intent.getStringExtra("lang").isEmpty() == false) {
					strLang = intent.getStringExtra("lang");
				}
			}
			// "0" = 日本語環境のみ、"1" = 日本語以外の環境のみに通知する
			if(!strLang.equals("") && 
					(!strLang.equals("0") ||
							(context.getResources().getConfiguration().locale.getLanguage()
								.toLowerCase().equals("ja"))) &&
					(!strLang.equals("1") ||
							(!context.getResources().getConfiguration().locale.getLanguage()
								.toLowerCase().equals("ja")))) {
		        // Reached only with a non-empty lang. "0" passes only on a Japanese locale, "1"
		        // only on other locales, and any other value passes on all locales. A missing or
		        // empty lang sends no notification.
		        int icon = R.drawable.ic_launcher;
		        long when = System.currentTimeMillis();
	
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				Intent notificationIntent;
				// A non-empty "intent" extra is parsed as a URI and opened with ACTION_VIEW;
				// otherwise a tap opens MainActivity.
				if(intent.hasExtra("intent")) {
					if(intent.getStringExtra("intent").isEmpty() == false) {
						Uri uri = Uri.parse(intent.getStringExtra("intent"));
						notificationIntent = new Intent(Intent.ACTION_VIEW, uri);
					} else {
						notificationIntent = new Intent(context, MainActivity.class);
					}
				} else {
					notificationIntent = new Intent(context, MainActivity.class);
				}
				
				String message = "";
				if (intent.hasExtra("message")) {
					if (intent.getStringExtra("message").isEmpty() == false) {
						message = intent.getStringExtra("message");
					}
				}
				String title = "iBattery";
				if (intent.hasExtra("title")) {
					if (intent.getStringExtra("title").isEmpty() == false) {
						title = intent.getStringExtra("title");
					}
				}
				String tickertext = "";
				if (intent.hasExtra("tickertext")) {
					if (intent.getStringExtra("tickertext").isEmpty() == false) {
						tickertext = intent.getStringExtra("tickertext");
					}
				}
		        
		        // CLEAR_TOP together with SINGLE_TOP reuses an existing top instance of the target
		        // instead of stacking a new one.
		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
		                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        
		        // Request code 0 with FLAG_ONE_SHOT makes the pending intent usable only once.
		        PendingIntent pendingintent = PendingIntent.getActivity(context, 
		                                                       0, 
		                                                       notificationIntent,
		                                                       PendingIntent.FLAG_ONE_SHOT);
	            Notification notification = new Notification();
		        notification.icon = icon;
		        if (!tickertext.equals("")) {
		        	notification.tickerText = tickertext;
		        }
		        
		        notification.setLatestEventInfo(context, title, 
		                message, pendingintent);

		        // Auto-cancel removes the notification when it is tapped, and DEFAULT_ALL adds the
		        // default sound, vibration and lights. Because the id is fixed, each new message
		        // replaces the previous notification.
		        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		        notification.defaults |= Notification.DEFAULT_ALL;

		        // NotificationID = 0　という固定値を利用する
		        notificationManager.notify(0, notification);
			}	
		}
    }
}
