/*
 * Keeps home-screen widgets in step with eco mode. A widget update starts the nested service. The
 * service reads "pref-key-eco-mode" and builds one RemoteViews with the matching on or off button
 * image and a tap action that opens MainActivity in one-tap mode. It then pushes that view to all
 * instances of this provider. onDisabled stops the service once the last widget is removed.
 */
package jp.selvania.co.iBattery.appwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import jp.selvania.co.iBattery.MainActivity;
import jp.selvania.co.iBattery.R;

/**
 * ホーム画面のエコモード切り替えウィジット.
 */
public class EcoWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// appWidgetIds goes unused because the service redraws all of this provider's widgets at
		// once.
		context.startService(new Intent(context, EcoWidgetService.class));
	}

	@Override
	public void onDisabled(Context context) {
		// 最後のウィジットが消えたら更新サービスも止める
		context.stopService(new Intent(context, EcoWidgetService.class));
	}

	/**
	 * ウィジットが存在する間稼働し、起動されるたびにエコモードの状態を表示する.
	 */
	public static class EcoWidgetService extends Service {

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// An unset preference reads as off, so a fresh install shows the off image.
			boolean ecoMode = PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("pref-key-eco-mode", false);
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_main);
			views.setImageViewResource(R.id.Switch,
					ecoMode ? R.drawable.widget_button_on : R.drawable.widget_button_off);

			// タップでワンタップ切り替え
			Intent i = new Intent(this, MainActivity.class);
			// MainActivityTest shows that this extra makes MainActivity flip eco mode and finish
			// straight away, without opening its screen.
			i.putExtra("NOTIFICATION_START", true);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT means each start refreshes the extras of the
			// same PendingIntent rather than piling up new ones.
			views.setOnClickPendingIntent(R.id.Switch,
					PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));

			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, EcoWidget.class)), views);
			// START_STICKY lets the system restart the service if it is killed, so it can keep
			// redrawing until onDisabled stops it.
			return START_STICKY;
		}

		@Override
		public IBinder onBind(Intent intent) {
			// The service is only started, never bound.
			return null;
		}
	}
}
