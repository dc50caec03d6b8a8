package jp.selvania.co.iBattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import java.lang.reflect.Proxy;

import jp.selvania.co.iBattery.service.EcoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Plays the phone's part in the tests: battery, broadcasts, service creation, tethering, alarms. */
final class Phone {
    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The sticky battery intent the phone always holds, also delivered to the receivers. */
    static void battery(int plugged, int level) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, level));
        ShadowLooper.idleMainLooper();
    }

    static void send(Intent intent) {
        app().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** Creates EcoService as the phone does for startService, and hands its binder to bindService. */
    static EcoService service() {
        EcoService service = Robolectric.buildService(EcoService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), EcoService.class), service.onBind(null));
        return service;
    }

    /** Wi-Fi tethering as WifiManager.isWifiApEnabled reports it. */
    static void tethering(boolean on) {
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        Class<?> type = ReflectionHelpers.getField(wm, "mService").getClass().getInterfaces()[0];
        ReflectionHelpers.setField(wm, "mService", Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[] {type}, (proxy, method, args) -> method.getName().equals("getWifiApEnabledState")
                        ? (on ? WifiManager.WIFI_AP_STATE_ENABLED : WifiManager.WIFI_AP_STATE_DISABLED)
                        : null));
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the next alarm and delivers the service start it sends to the running service. */
    static Intent fireAlarm(EcoService service) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        alarms().fireAlarm(alarm);
        Intent intent = shadowOf(app()).getNextStartedService();
        service.onStartCommand(intent, 0, 1);
        return intent;
    }
}
