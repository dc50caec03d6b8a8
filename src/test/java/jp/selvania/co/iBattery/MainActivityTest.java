/*
 * Robolectric tests for MainActivity. Each test runs with the service started and a battery
 * broadcast sent. open builds the activity and idles the main looper so the service connection
 * arrives. toggle starts it in one-tap mode with the NOTIFICATION_START extra and expects it to
 * finish at once. The tests cover the first-start and rating dialogs with the boot counter, the
 * switch state, taps refused while charging or tethering, airplane mode being left alone, and
 * unbinding.
 */
package jp.selvania.co.iBattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ToggleButton;

import jp.selvania.co.iBattery.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void phone() {
        Phone.battery(0, 80);
        // The service is started so MainActivity has something to bind to.
        Phone.service();
    }

    private static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // setup alone does not run posted callbacks; idling delivers the binding before
        // assertions.
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static MainActivity toggle() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Phone.app(), MainActivity.class).putExtra("NOTIFICATION_START", true)).setup().get();
        // A one-tap start must finish during setup.
        assertTrue(a.isFinishing());
        return a;
    }

    private static ToggleButton sw(MainActivity a) {
        return (ToggleButton) a.findViewById(R.id.Switch);
    }

    private static int dialogType(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns -1 when nothing was started, so missing dialogs fail the type comparison
        // cleanly.
        return i == null ? -1 : i.getIntExtra("intent-key-dialog-type", -1);
    }

    @Test
    public void firstStartShowsInfoDialogAndEachStartCountsUp() {
        ActivityController<MainActivity> c = open();
        // A boot count of 0 shows the activation dialog, and the full lifecycle raises the count
        // to 1.
        assertEquals(DialogActivity.TYPE_ACTIVATION, dialogType(c.get()));
        c.pause().stop().destroy();
        assertEquals(1, Phone.prefs().getInt("pref-key-boot-count", 0));

        // A count of 20 gives the evaluation dialog, and the count moves on to 21.
        Phone.prefs().edit().putInt("pref-key-boot-count", 20).commit();
        c = open();
        assertEquals(DialogActivity.TYPE_EVALUATION, dialogType(c.get()));
        c.pause().stop().destroy();
        assertEquals(21, Phone.prefs().getInt("pref-key-boot-count", 0));

        // a one-tap start leaves the count alone
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("NOTIFICATION_START", true))
                .setup().pause().stop().destroy();
        assertEquals(21, Phone.prefs().getInt("pref-key-boot-count", 0));
    }

    @Test
    public void switchShowsStoredStateForcedOffWhileCharging() {
        Phone.prefs().edit().putBoolean("pref-key-eco-mode", true).putInt("pref-key-boot-count", 1).commit();
        // Stored on while not charging shows the switch checked.
        assertTrue(sw(open().get()).isChecked());

        // While charging, the switch shows off and the stored flag is rewritten to false.
        Phone.battery(2, 80);
        assertFalse(sw(open().get()).isChecked());
        assertFalse(Phone.prefs().getBoolean("pref-key-eco-mode", true));
    }

    @Test
    public void controls() {
        Phone.prefs().edit().putInt("pref-key-boot-count", 1).commit();
        MainActivity a = open().get();
        a.findViewById(R.id.Info).performClick();
        assertEquals(DialogActivity.TYPE_ACTIVATION, dialogType(a));
        a.findViewById(R.id.Setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.Close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapOnStoresEcoModeAndUsersChoice() {
        // The user-status flag is set false first, so the tap visibly sets it true.
        Phone.prefs().edit().putInt("pref-key-boot-count", 1).putBoolean("pref-key-on-off-user-status", false).commit();
        sw(open().get()).performClick();
        assertTrue(Phone.prefs().getBoolean("pref-key-eco-mode", false));
        assertTrue(Phone.prefs().getBoolean("pref-key-on-off-user-status", false));
    }

    @Test
    public void tapOnIsRefusedWhileChargingOrTethering() {
        Phone.prefs().edit().putInt("pref-key-boot-count", 1).commit();
        // Charging with the charging preference at its default refuses eco mode and shows the
        // charging error toast.
        Phone.battery(2, 80);
        MainActivity a = open().get();
        sw(a).performClick();
        assertFalse(sw(a).isChecked());
        assertFalse(Phone.prefs().getBoolean("pref-key-eco-mode", true));
        assertEquals(a.getString(R.string.service_ecomode_on_error_charging), ShadowToast.getTextOfLatestToast().trim());

        // charging allowed by the setting, but tethering
        Phone.prefs().edit().putBoolean("pref-key-eco-charging", false).commit();
        // With charging allowed, tethering alone blocks the tap and gives the tethering toast.
        Phone.tethering(true);
        sw(a).performClick();
        assertFalse(sw(a).isChecked());
        assertEquals(a.getString(R.string.service_ecomode_on_error_tethering), ShadowToast.getTextOfLatestToast().trim());

        // When both charging and tethering block, the generic error toast is shown.
        Phone.prefs().edit().putBoolean("pref-key-eco-charging", true).commit();
        sw(a).performClick();
        assertEquals(a.getString(R.string.service_ecomode_on_error), ShadowToast.getTextOfLatestToast().trim());
    }

    @Test
    public void tapOffStoresAndLeavesAirplaneModeToTheSystem() {
        Phone.prefs().edit().putInt("pref-key-boot-count", 1).putBoolean("pref-key-eco-mode", true).commit();
        // Airplane mode is on before the switch is tapped off; afterwards the setting still reads
        // 1 and no airplane broadcast was sent.
        Settings.System.putInt(Phone.app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        sw(open().get()).performClick();
        assertFalse(Phone.prefs().getBoolean("pref-key-eco-mode", true));
        assertFalse(Phone.prefs().getBoolean("pref-key-on-off-user-status", true));
        // only the system may switch airplane mode since Android 4.2
        assertEquals(1, Settings.System.getInt(Phone.app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
        assertTrue(shadowOf(Phone.app()).getBroadcastIntents().stream()
                .noneMatch(i -> Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(i.getAction())));
    }

    @Test
    public void oneTapToggleFlipsEcoModeAndCloses() {
        // From off, a one-tap start turns eco on and shows the on toast.
        toggle();
        assertTrue(Phone.prefs().getBoolean("pref-key-eco-mode", false));
        assertEquals(Phone.app().getString(R.string.service_ecomode_on), ShadowToast.getTextOfLatestToast().trim());

        // With airplane mode on, a one-tap start turns eco off and leaves the airplane setting at
        // 1.
        Settings.System.putInt(Phone.app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        toggle();
        assertFalse(Phone.prefs().getBoolean("pref-key-eco-mode", true));
        assertEquals(1, Settings.System.getInt(Phone.app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));

        // While charging, a one-tap start refuses to turn eco on.
        Phone.battery(2, 80);
        toggle();
        assertFalse(Phone.prefs().getBoolean("pref-key-eco-mode", true));
        assertEquals(Phone.app().getString(R.string.service_ecomode_on_error_charging),
                ShadowToast.getTextOfLatestToast().trim());
    }

    @Test
    public void oneTapStartUnbindsTheServiceEvenBeforeItConnects() {
        // create, start and resume run without idling the looper, so the connection has not been
        // delivered yet. Pausing must still unbind exactly one connection.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Phone.app(), MainActivity.class).putExtra("NOTIFICATION_START", true)).create().start().resume();
        assertTrue(c.get().isFinishing());
        c.pause();
        assertEquals(1, shadowOf(Phone.app()).getUnboundServiceConnections().size());
    }
}
