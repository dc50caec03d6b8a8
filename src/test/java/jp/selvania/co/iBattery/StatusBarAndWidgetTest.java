/*
 * Tests that the status-bar notice and the home-screen widget follow eco mode as the main screen's
 * Switch toggles it, and that both lead to MainActivity with NOTIFICATION_START set. The @Before
 * step gives the battery intent, EcoService and a boot count, builds the main screen and then
 * clears started services. Robolectric doesn't run started services itself, so the test builds
 * EcoWidgetService from each start intent it finds.
 */
package jp.selvania.co.iBattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import java.util.Collections;

import jp.selvania.co.iBattery.appwidget.EcoWidget;
import jp.selvania.co.iBattery.notification.NotifyStatusBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class StatusBarAndWidgetTest {
    private MainActivity main;

    @Before
    public void openMainScreen() {
        Phone.battery(0, 80);
        Phone.service();
        Phone.prefs().edit().putInt("pref-key-boot-count", 1).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this, getNextStartedService would return the main screen's own starts instead of
        // the widget's.
        shadowOf(Phone.app()).clearStartedServices();
    }

    private static void assertOneTapToggle(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("NOTIFICATION_START", false));
    }

    @Test
    public void noticeShowsEcoModeAndOpensTheOneTapToggle() {
        // Show-status must be on before the click, or toggling posts no notice; the second click
        // switches the notice to the off icon instead of removing it.
        Phone.prefs().edit().putBoolean("pref-key-eco-show-status", true).commit();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        main.findViewById(R.id.Switch).performClick();
        Notification n = shadowOf(nm).getNotification(NotifyStatusBar.NOTIFY_ID);
        assertEquals(R.drawable.ic_status_on, n.icon);
        assertEquals(main.getString(R.string.service_ecomode_on), shadowOf(n).getContentTitle());
        assertOneTapToggle(shadowOf(n.contentIntent).getSavedIntent());
        main.findViewById(R.id.Switch).performClick();
        assertEquals(R.drawable.ic_status_off, shadowOf(nm).getNotification(NotifyStatusBar.NOTIFY_ID).icon);
    }

    @Test
    public void widgetShowsEcoModeFollowsItAndTapsToTheOneTapToggle() {
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(main));
        // Creating the widget runs the provider's update, which starts EcoWidgetService, as the
        // next line checks.
        int id = launcher.createWidget(EcoWidget.class, R.layout.widget_main);
        Intent start = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(EcoWidget.EcoWidgetService.class.getName(), start.getComponent().getClassName());
        // the phone runs the widget's service and lists it as running
        Robolectric.buildService(EcoWidget.EcoWidgetService.class, start).create().startCommand(0, 1);
        // The service is also listed as running, so code that asks ActivityManager for running
        // services finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        ImageView button = (ImageView) launcher.getViewFor(id).findViewById(R.id.Switch);
        // The image is checked by the resource id its drawable was made from: widget_button_off
        // while eco mode is off.
        assertEquals(R.drawable.widget_button_off, shadowOf(button.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.Switch).performClick();
        Intent refresh = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(EcoWidget.EcoWidgetService.class.getName(), refresh.getComponent().getClassName());
        // The Switch click starts the widget service again; it runs as start 2 and redraws the
        // widget, so the view is fetched anew below.
        Robolectric.buildService(EcoWidget.EcoWidgetService.class, refresh).create().startCommand(0, 2);
        button = (ImageView) launcher.getViewFor(id).findViewById(R.id.Switch);
        assertEquals(R.drawable.widget_button_on, shadowOf(button.getDrawable()).getCreatedFromResId());

        // The widget button's click fires its pending intent, which starts MainActivity.
        button.performClick();
        assertOneTapToggle(shadowOf(Phone.app()).getNextStartedActivity());
    }
}
