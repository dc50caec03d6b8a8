/*
 * Runs the app's start as a printed example and asserts nothing. It sets up the phone the way
 * Phone does, with a sticky battery intent and EcoService's binder registered for bindService. It
 * then finds the launcher activity through PackageManager instead of naming it, builds it and
 * prints its views, its toast and the activity it started. If it started one, that activity is
 * built and printed too.
 */
package jp.selvania.co.iBattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import jp.selvania.co.iBattery.service.EcoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start: plays the phone's part, opens the launcher activity and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone always holds a sticky battery intent: on battery, 80 %
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // the phone creates the service that the screen starts and binds
        EcoService service = Robolectric.buildService(EcoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EcoService.class), service.onBind(null));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, so whichever activity is
        // marked as launcher is the one opened.
        Class<? extends Activity> main =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        ShadowLooper.idleMainLooper();
        print(activity);

        // print() only peeks, so this call still receives the started intent;
        // getNextStartedActivity consumes it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            Class<? extends Activity> next =
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            print(Robolectric.buildActivity(next, started).setup().get());
        }
    }

    private static void print(Activity activity) {
        // "(finished)" marks an activity that called finish() during setup.
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        dump(activity.getWindow().getDecorView());
        // The latest toast is kept for the whole run, so the second print can repeat the first
        // activity's toast.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast().trim());
        }
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.getComponent().getShortClassName() + " " + started.getExtras());
        }
    }

    private static void dump(View view) {
        // Only views with app resource ids are printed. For example, 0x7f0a0012 >>> 24 gives 0x7f,
        // while framework ids (0x01...) and views without an id (-1, which fails > 0) are skipped.
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            StringBuilder line = new StringBuilder(view.getResources().getResourceEntryName(view.getId()));
            line.append(" [").append(view.getClass().getSimpleName()).append(']');
            if (view instanceof TextView) {
                line.append(" text=\"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof Checkable) {
                line.append(" checked=").append(((Checkable) view).isChecked());
            }
            line.append(view.getVisibility() == View.VISIBLE ? " visible"
                    : view.getVisibility() == View.GONE ? " gone" : " invisible");
            System.out.println(line);
        }
        // Depth-first in child order, so the lines follow the layout tree from top to bottom.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
