/*
 * Robolectric tests for EcoService, driven through the Phone helpers. Before each test, eco mode
 * is stored on, Wi-Fi and Bluetooth are enabled and the service is started. The tests then send
 * system broadcasts, fire the alarms the service schedules, and check radios, preferences, toasts,
 * notifications and wake locks. The "Kind" extra of a fired alarm tells which step ran: "ModeOn"
 * cuts lines, "ModeOff" brings them back. delay measures how far ahead the next alarm is set.
 */
package jp.selvania.co.iBattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.ToggleButton;

import java.io.File;
import java.util.Collections;

import jp.selvania.co.iBattery.service.EcoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EcoServiceTest {
    private EcoService service;
    private WifiManager wifi;
    private BluetoothAdapter bluetooth;

    @Before
    public void phone() {
        Phone.battery(0, 80);
        // Eco mode is stored before the service starts, so the service begins in the on state.
        Phone.prefs().edit().putBoolean("pref-key-eco-mode", true).commit();
        wifi = (WifiManager) Phone.app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();
        // The service starts last so it sees the prepared radios and preferences.
        service = Phone.service();
    }

    private void screen(boolean on) {
        // The PowerManager state is set before the broadcast, so a service that checks isScreenOn
        // agrees with the intent.
        shadowOf((PowerManager) Phone.app().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(on);
        Phone.send(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
    }

    private static long delay(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Milliseconds until the alarm fires; the assertions allow 1000 ms because the clock moves
        // between scheduling and checking.
        return alarm.triggerAtTime - System.currentTimeMillis();
    }

    /** Screen off, then the ModeOn alarm fires. */
    private void idle() {
        screen(false);
        // Fires the next scheduled alarm and checks that it is the cut step.
        assertEquals("ModeOn", Phone.fireAlarm(service).getStringExtra("Kind"));
    }

    @Test
    public void idleCutsTheChosenLinesAfterTheDelay() {
        // A 30000 ms start delay, with Bluetooth excluded from the lines to cut.
        Phone.prefs().edit().putInt("pref-key-eco-start-time", 30000).putBoolean("pref-key-eco-bluetooth", false).commit();
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        app.processName = Phone.app().getPackageName();
        ActivityManager am = (ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE);
        // Lists this app as a running process. Since "pref-key-eco-boot-app" is unset and so on,
        // the line at 592 expects this process name to have been passed to
        // killBackgroundProcesses.
        shadowOf(am).setProcesses(Collections.singletonList(app));

        screen(false);
        // The alarm is set 30000 ms ahead, matching the stored start time.
        assertEquals(30000, delay(Phone.alarms().peekNextScheduledAlarm()), 1000);
        Phone.fireAlarm(service);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        // The saved-state flag records that Wi-Fi was on before the cut, which is what lets
        // comeback restore only lines that were on.
        assertTrue(Phone.prefs().getBoolean("pref-key-save-state-wifi", false));
        assertEquals(app.processName, shadowOf(am).getBackgroundPackage());
        // With no auto-off time stored, nothing further is scheduled after the cut.
        assertNull(Phone.alarms().peekNextScheduledAlarm());
    }

    @Test
    public void unplugWhileLockedAlsoSchedulesEcoMode() {
        // The battery state goes from the charging value used elsewhere in these tests back to 0,
        // with the keyguard set to restricted input, before the unplug broadcast.
        Phone.battery(2, 80);
        shadowOf((KeyguardManager) Phone.app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        Phone.battery(0, 80);
        Phone.send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // With no start time stored, the delay after unplugging is 60000 ms.
        assertEquals(60000, delay(Phone.alarms().peekNextScheduledAlarm()), 1000);
    }

    @Test
    public void periodicComebackRestoresLinesThenSleepsAgain() {
        // Auto-off of 900000 ms makes the service schedule a periodic comeback after each cut.
        Phone.prefs().edit().putInt("pref-key-eco-auto_off-time", 900000).commit();
        idle();
        ShadowAlarmManager.ScheduledAlarm off = Phone.alarms().peekNextScheduledAlarm();
        // The comeback alarm is set 900000 ms after the cut.
        assertEquals(900000, delay(off), 1000);
        assertEquals("ModeOff", Phone.fireAlarm(service).getStringExtra("Kind"));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        // After the comeback, the next cut is scheduled 180000 ms later, and firing it switches
        // Wi-Fi off again.
        assertEquals(180000, delay(Phone.alarms().peekNextScheduledAlarm()), 1000);
        assertEquals("ModeOn", Phone.fireAlarm(service).getStringExtra("Kind"));
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void eachAlarmCarriesItsOwnKind() {
        // With a comeback pending, screen on cancels it, leaving no alarm. A fresh idle must again
        // produce a ModeOn alarm and cut Wi-Fi, showing that a stale ModeOff kind does not leak
        // into the new alarm.
        Phone.prefs().edit().putInt("pref-key-eco-auto_off-time", 900000).commit();
        idle();
        screen(true);
        assertNull(Phone.alarms().peekNextScheduledAlarm());
        idle();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void screenOnOrUnlockBringsBackOnlyTheLinesThatWereOn() {
        bluetooth.disable();
        // Timing 0 restores on screen on. Bluetooth was off before the cut, so it stays off.
        Phone.prefs().edit().putInt("pref-key-eco-comeback-timing", 0).commit();
        idle();
        assertFalse(wifi.isWifiEnabled());
        screen(true);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());

        // timing 1: a locked screen-on waits for the unlock
        Phone.prefs().edit().putInt("pref-key-eco-comeback-timing", 1).commit();
        idle();
        // Restricted input mode makes the keyguard report locked, so the screen-on broadcast alone
        // must not restore Wi-Fi.
        shadowOf((KeyguardManager) Phone.app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        screen(true);
        assertFalse(wifi.isWifiEnabled());
        Phone.send(new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void comebackAsksToEndAutomaticAirplaneMode() {
        // Airplane mode is on and marked as switched by the app, so the unlock should prompt
        // through DialogActivity to end it.
        Settings.System.putInt(Phone.app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        Phone.prefs().edit().putBoolean("pref-key-auto-change-app", true).commit();
        Phone.send(new Intent(Intent.ACTION_USER_PRESENT));
        Intent dialog = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(DialogActivity.TYPE_END_AIRLINE, dialog.getIntExtra("intent-key-dialog-type", -1));
    }

    @Test
    public void chargerTurnsEcoModeOffAndUnplugTurnsItOn() {
        idle();
        // Plugging in turns eco mode off and restores Wi-Fi; toasts are compared after trim.
        Phone.send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertFalse(Phone.prefs().getBoolean("pref-key-eco-mode", true));
        assertTrue(wifi.isWifiEnabled());
        assertEquals(service.getString(R.string.service_ecomode_off_charging_on), ShadowToast.getTextOfLatestToast().trim());
        Phone.send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(Phone.prefs().getBoolean("pref-key-eco-mode", false));
        assertEquals(service.getString(R.string.service_ecomode_on_charging_off), ShadowToast.getTextOfLatestToast().trim());
    }

    @Test
    public void tetheringTurnsEcoModeOffAndItsEndTurnsItOn() {
        idle();
        Intent ap = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // The first wifi_state value acts as tethering started, which turns eco off. The second,
        // at 677, acts as tethering ended, which turns it back on. The same intent object is
        // reused, and putExtra overwrites the value.
        Phone.send(ap.putExtra("wifi_state", 13));
        assertFalse(Phone.prefs().getBoolean("pref-key-eco-mode", true));
        assertTrue(wifi.isWifiEnabled());
        Phone.send(ap.putExtra("wifi_state", 11));
        assertTrue(Phone.prefs().getBoolean("pref-key-eco-mode", false));
        assertEquals(service.getString(R.string.service_ecomode_on_tethering_off), ShadowToast.getTextOfLatestToast().trim());
    }

    @Test
    public void lowBatteryWhileIdleLeavesAirplaneModeToTheSystemAndAUserChangeClearsTheAutomaticMark() {
        idle();
        // The battery level drops to 5 while the lines are cut.
        Phone.battery(0, 5);
        // only the system may switch airplane mode since Android 4.2
        assertEquals(0, Settings.System.getInt(Phone.app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
        // Nothing switched airplane mode, so the automatic mark stays unset.
        assertFalse(Phone.prefs().getBoolean("pref-key-auto-change-app", false));
        Phone.prefs().edit().putBoolean("pref-key-auto-change-app", true).commit();
        // The mark is set by hand, then an airplane-off change clears it, because the app no
        // longer owns the mode.
        Phone.send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", 0));
        assertFalse(Phone.prefs().getBoolean("pref-key-auto-change-app", true));
    }

    @Test
    public void useDuringComebackReleasesItsWakeLock() {
        Phone.prefs().edit().putInt("pref-key-eco-auto_off-time", 900000).commit();
        idle();
        assertEquals("ModeOff", Phone.fireAlarm(service).getStringExtra("Kind"));
        // The comeback step holds a wake lock, and turning the screen on must release it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        screen(true);
        assertFalse(lock.isHeld());
    }

    @Test
    public void newsIsPostedOnceAWeekAfterInstall() throws Exception {
        // A temporary file serves as the installed package path, and its modification time acts as
        // the install time.
        File apk = File.createTempFile("installed", ".apk");
        Phone.app().getApplicationInfo().publicSourceDir = apk.getPath();
        NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Phone.battery(0, 80);
        // The file is brand new, so a battery broadcast posts no news under ID 0.
        assertNull(shadowOf(nm).getNotification(0));
        // Backdating the file by 8 days makes the next battery broadcast post the news notice.
        apk.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        Phone.battery(0, 80);
        assertEquals(service.getString(R.string.service_news_notification),
                shadowOf(shadowOf(nm).getNotification(0)).getContentTitle());
        // After cancelAll, another battery broadcast posts nothing, so the notice does not repeat
        // within the week.
        nm.cancelAll();
        Phone.battery(0, 80);
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void foregroundNoticeOpensMainScreenWhoseSwitchFollowsTheService() {
        // The foreground notification's content intent targets MainActivity.
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A boot count of 1 avoids the first-start dialog, which MainActivityTest shows for a
        // count of 0.
        Phone.prefs().edit().putInt("pref-key-boot-count", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper delivers the service connection before the switch is read.
        ShadowLooper.idleMainLooper();
        ToggleButton sw = (ToggleButton) main.findViewById(R.id.Switch);
        assertTrue(sw.isChecked());
        // Plugging in turns eco mode off, and the open screen's switch follows the service.
        Phone.send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertFalse(sw.isChecked());
    }
}
