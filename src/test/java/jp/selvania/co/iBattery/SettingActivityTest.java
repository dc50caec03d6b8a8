/*
 * Tests SettingActivity as the main screen's Setting control opens it. open() first writes a
 * battery intent and a boot count into preferences, then builds MainActivity and launches
 * SettingActivity from the intent that the click started. Each test then checks the labels the
 * screen shows against the pref-key-* values it reads and writes. Dialogs are taken from
 * ShadowAlertDialog after the main looper has been idled.
 */
package jp.selvania.co.iBattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.selvania.co.iBattery.notification.NotifyStatusBar;
import jp.selvania.co.iBattery.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Opened as the main screen's Setting control opens it. */
    private static SettingActivity open() {
        Phone.battery(0, 80);
        Phone.prefs().edit().putInt("pref-key-boot-count", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.Setting).performClick();
        // Building SettingActivity from the started intent gives it the same extras a real click
        // would.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog tap(SettingActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling lets the click show its dialog, so the latest dialog is the one just opened.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void showsEachCurrentValue() {
        // Stored before the screen opens, so it reads them on creation: 300000 ms shows as "5
        // minutes". The other labels are the defaults, and a boot-app value of false leaves the
        // lines label unchanged.
        Phone.prefs().edit().putInt("pref-key-eco-start-time", 300000).putBoolean("pref-key-eco-boot-app", false).commit();
        SettingActivity a = open();
        assertFalse(((CheckBox) a.findViewById(R.id.ShowStatus)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.charging)).isChecked());
        assertEquals("When the phone is unlocked", text(a, R.id.select_comeback_string));
        assertEquals("Wi-Fi, Mobile data, Bluetooth", text(a, R.id.select_eco_string));
        assertEquals("5 minutes", text(a, R.id.select_eco_start_time));
        assertEquals("5%", text(a, R.id.select_eco_start_airline));
        assertEquals("Never", text(a, R.id.select_eco_auto_off));
    }

    @Test
    public void switchesStoreAndShowStatusFollowsAtOnce() {
        SettingActivity a = open();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first click stores true and posts the status notice at once with the off icon, since
        // eco mode is off; the second click removes the notice.
        a.findViewById(R.id.ShowStatus).performClick();
        assertTrue(Phone.prefs().getBoolean("pref-key-eco-show-status", false));
        assertEquals(R.drawable.ic_status_off, shadowOf(nm).getNotification(NotifyStatusBar.NOTIFY_ID).icon);
        a.findViewById(R.id.ShowStatus).performClick();
        assertNull(shadowOf(nm).getNotification(NotifyStatusBar.NOTIFY_ID));
        a.findViewById(R.id.charging).performClick();
        assertFalse(Phone.prefs().getBoolean("pref-key-eco-charging", true));
    }

    @Test
    public void choiceIsStoredAndDrivesTheServiceCancelChangesNothing() {
        SettingActivity a = open();
        // Item 2 stores 180000 ms, which the label shows as "3 minutes".
        shadowOf(tap(a, R.id.setting_eco_start_time)).clickOnItem(2);
        assertEquals(180000, Phone.prefs().getInt("pref-key-eco-start-time", 0));
        assertEquals("3 minutes", text(a, R.id.select_eco_start_time));

        // Cancel writes nothing. getInt still returns its default of 1, and contains() being false
        // proves that no value was stored.
        tap(a, R.id.setting_comeback).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, Phone.prefs().getInt("pref-key-eco-comeback-timing", 1));
        assertFalse(Phone.prefs().contains("pref-key-eco-comeback-timing"));

        Phone.prefs().edit().putBoolean("pref-key-eco-mode", true).commit();
        // The service is created after the choice and with eco mode on. A screen-off broadcast
        // then schedules an alarm 180000 ms ahead, within 1 s, which shows that the stored start
        // time drives the service.
        Phone.service();
        Phone.send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(180000, Phone.alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 1000);
    }

    @Test
    public void linesDialogStoresTheChosenLines() {
        SettingActivity a = open();
        AlertDialog dialog = tap(a, R.id.setting_eco);
        // Wi-Fi and BootApp start checked, so these clicks uncheck them; only the positive button
        // stores them, and Bluetooth stays true.
        dialog.findViewById(R.id.Wifi).performClick();
        dialog.findViewById(R.id.BootApp).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Phone.prefs().getBoolean("pref-key-eco-wifi", true));
        assertFalse(Phone.prefs().getBoolean("pref-key-eco-boot-app", true));
        assertTrue(Phone.prefs().getBoolean("pref-key-eco-bluetooth", false));
        assertEquals("Mobile data, Bluetooth", text(a, R.id.select_eco_string));
    }
}
