/*
 * Robolectric tests for DialogActivity. Each test starts it through open with a dialog type plus
 * fixed title and message extras, clicks its buttons, and checks the next started activity, stored
 * preferences, toasts and whether the activity finishes. Phone supplies the app context and
 * preferences. The cases cover startup info, store rating, the eco-off confirmation, the
 * always-use question, both airplane prompts, and a start with no type.
 */
package jp.selvania.co.iBattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    private static DialogActivity open(int type) {
        Intent intent = new Intent(Phone.app(), DialogActivity.class);
        // TYPE_NONE sends an intent with no extras at all, which exercises the missing-type path.
        if (type != DialogActivity.TYPE_NONE) {
            intent.putExtra("intent-key-dialog-type", type).putExtra("intent-key-dialog-title", "T")
                    .putExtra("intent-key-dialog-message", "M");
        }
        // setup drives create, start and resume, so the layout and click handlers are ready before
        // the test touches views.
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    /**
     * Returns -1 when the setting was never written, so asserting -1 proves the activity left it
     * alone.
     */
    private static int airplane() {
        return Settings.System.getInt(Phone.app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1);
    }

    @Test
    public void startupInfoShowsFourSectionsAndClosesOrOpensAppPage() {
        DialogActivity a = open(DialogActivity.TYPE_ACTIVATION);
        assertEquals(a.getString(R.string.dlg_startup_message_title4),
                ((TextView) a.findViewById(R.id.InfoDlgMessageTitle4)).getText().toString());
        assertEquals(a.getString(R.string.dlg_startup_message1),
                ((TextView) a.findViewById(R.id.InfoDlgMessage1)).getText().toString());
        // The startup info variant hides the footer buttons.
        assertEquals(View.GONE, a.findViewById(R.id.Footer_Button).getVisibility());
        a.findViewById(R.id.App_Inst).performClick();
        // App_Inst opens a view intent but keeps the dialog open; only Dialog_Close finishes it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.Dialog_Close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratingYesOpensStoreNoCloses() {
        DialogActivity a = open(DialogActivity.TYPE_EVALUATION);
        a.findViewById(R.id.Yes).performClick();
        // Yes opens the store page for this package and then closes.
        assertEquals("market://details?id=jp.selvania.co.iBattery",
                shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
        a = open(DialogActivity.TYPE_EVALUATION);
        a.findViewById(R.id.No).performClick();
        assertTrue(a.isFinishing());
        // No closes without starting anything.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // a phone without a store app
        shadowOf(Phone.app()).checkActivities(true);
        a = open(DialogActivity.TYPE_EVALUATION);
        a.findViewById(R.id.Yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void ecoOffYesTurnsEcoOffAndAsksAlwaysUse() {
        // Eco mode is stored on first, so turning it off through Yes can be observed.
        Phone.prefs().edit().putBoolean("pref-key-eco-mode", true).commit();
        DialogActivity a = open(DialogActivity.TYPE_ECO_MODE_OFF);
        a.findViewById(R.id.Yes).performClick();
        assertFalse(Phone.prefs().getBoolean("pref-key-eco-mode", true));
        assertEquals(a.getString(R.string.service_ecomode_off), ShadowToast.getTextOfLatestToast());
        // After switching eco off, the activity chains to a new dialog of TYPE_USUALLY.
        assertEquals(DialogActivity.TYPE_USUALLY,
                shadowOf(a).getNextStartedActivity().getIntExtra("intent-key-dialog-type", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void alwaysUseStoresBothAnswersWithSsid() {
        open(DialogActivity.TYPE_USUALLY).findViewById(R.id.Yes).performClick();
        assertTrue(Phone.prefs().getBoolean("pref-key-use-wifi-home-usually", false));
        // Yes stores the flag and also a value under "pref-key-use-wifi-home"; the test checks
        // only that this value is present.
        assertTrue(Phone.prefs().contains("pref-key-use-wifi-home"));
        DialogActivity a = open(DialogActivity.TYPE_USUALLY);
        a.findViewById(R.id.No).performClick();
        // The default here is true, so reading false proves No stored false.
        assertFalse(Phone.prefs().getBoolean("pref-key-use-wifi-home-usually", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void airplaneDialogsYesOpenItsSettingsEndNoTurnsWifiOff() {
        // only the system may switch airplane mode since Android 4.2
        for (int type : new int[] {DialogActivity.TYPE_START_AIRLINE, DialogActivity.TYPE_END_AIRLINE}) {
            DialogActivity a = open(type);
            a.findViewById(R.id.Yes).performClick();
            assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
            assertEquals(-1, airplane());
            assertTrue(shadowOf(Phone.app()).getBroadcastIntents().isEmpty());
            assertTrue(a.isFinishing());
        }

        WifiManager wm = (WifiManager) Phone.app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on first so that No on the end prompt visibly turns it off.
        wm.setWifiEnabled(true);
        DialogActivity a = open(DialogActivity.TYPE_END_AIRLINE);
        a.findViewById(R.id.No).performClick();
        assertFalse(wm.isWifiEnabled());
        assertTrue(a.isFinishing());
    }

    @Test
    public void startWithoutTypeClosesAtOnce() {
        // With no type the activity finishes already during setup.
        assertTrue(open(DialogActivity.TYPE_NONE).isFinishing());
    }
}
