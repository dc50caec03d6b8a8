/*
 * Shows or removes one ongoing status-bar notification under ID 2. Its icon and title follow the
 * eco-mode flag, and its tap opens MainActivity in one-tap toggle mode. SettingActivity calls it
 * when the show-status box changes.
 */
package jp.selvania.co.iBattery.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.selvania.co.iBattery.MainActivity;
import jp.selvania.co.iBattery.R;

/**
 * ステータスバーにエコモードの状態を表示する.
 */
public class NotifyStatusBar {
	/** 通知ID: 常駐通知(1)、お知らせ通知(0)とは別にする. */
	public static final int NOTIFY_ID = 2;

	/**
	 * ステータスバーの通知を表示/消去します.
	 * 
	 * @param show
	 *            true = 表示する. false = 消す.
	 * @param ecoMode
	 *            true = エコモードON表示. false = エコモードOFF表示.
	 */
	@SuppressWarnings("deprecation")
	public static void setNotice(Context context, boolean show, boolean ecoMode) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (!show) {
			// Only ID 2 is cancelled, so the other notifications are left as they are.
			nm.cancel(NOTIFY_ID);
			return;
		}
		// タップでワンタップ切り替え(MainActivityのNOTIFICATION_START)
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("NOTIFICATION_START", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This request code differs from the widget's 0. Because PendingIntent matching ignores
		// extras, sharing one code would make the two share a single PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(context, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification(
				ecoMode ? R.drawable.ic_status_on : R.drawable.ic_status_off, null,
				System.currentTimeMillis());
		// Assigned rather than OR-ed. The ongoing flag stops the user from clearing the notice
		// with "clear all".
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(context,
				context.getString(ecoMode ? R.string.service_ecomode_on : R.string.service_ecomode_off),
				context.getString(R.string.notification_call), pi);
		// Notifying again under the same ID replaces the existing notice, so a second call with
		// another ecoMode swaps the icon and text in place.
		nm.notify(NOTIFY_ID, notification);
	}
}
