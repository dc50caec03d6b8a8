/*
 * Tests the push path from GCM intent to the app server. GCM's side is played by broadcasts
 * carrying the app's package as a category; the test takes the service start they cause, builds
 * GCMIntentService from it and runs its worker looper. Registration ids then go over HTTP to
 * AppServer, which runs as a separate Java process on port 8089, and devices() reads its /devices
 * list back. Each test begins with a battery intent and a created EcoService, because the main
 * screen needs both. The server process is destroyed after every test.
 */
package jp.selvania.co.iBattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** GCM's part is played by delivering its intents; the app server stand-in runs as its own process. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Process server;

    @Before
    public void startServer() throws Exception {
        Phone.battery(0, 80);
        Phone.service();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The single-file source launcher runs the stub straight from its .java path, so the
        // working directory must be the project root; inheritIO sends the server's output to the
        // test log.
        server = new ProcessBuilder(java, "stubs/appserver/AppServer.java", "8089").inheritIO().start();
        // The server is ready once a TCP connect to its port succeeds; until then connect throws
        // and the check returns false.
        waitFor(() -> {
            try (Socket s = new Socket("localhost", 8089)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /**
     * Polls at most 300 times, 100 ms apart (about 30 s), then checks once more and asserts, so a
     * condition that never comes true fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> devices() throws Exception {
        try (InputStream in = new URL(jp.selvania.co.iBattery.gcm.ServerUtilities.SERVER_URL + "/devices").openStream()) {
            // Splits on "\n" to match how the server joins ids; an empty list gives [""], so
            // contains() of any real id is false.
            return Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        }
    }

    /** As GCM delivers it: a broadcast to the app, whose receiver starts GCMIntentService. */
    private static void deliver(Intent intent) {
        // Clearing first makes getNextStartedService return the start this broadcast caused, not
        // an earlier one such as EcoService or a REGISTER request.
        shadowOf(Phone.app()).clearStartedServices();
        Phone.send(intent.addCategory(Phone.app().getPackageName()));
        Intent start = shadowOf(Phone.app()).getNextStartedService();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, start).create().startCommand(0, 1).get();
        // IntentService handles its intents on the worker looper held in mServiceLooper; idling it
        // runs onHandleIntent, and so the callbacks and their HTTP calls, before the asserts.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    private static Intent registration(String extra, String value) {
        return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
    }

    private static boolean started(String action) {
        return shadowOf(Phone.app()).getAllStartedServices().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    private static void openMain() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartRegistersAndTheIdReachesTheServer() throws Exception {
        openMain();
        assertTrue(started("com.google.android.c2dm.intent.REGISTER"));
        deliver(registration("registration_id", "reg-1"));
        assertTrue(devices().contains("reg-1"));
        assertTrue(GCMRegistrar.isRegisteredOnServer(Phone.app()));
    }

    @Test
    public void laterStartRetriesAnIdTheServerLacksAndUnregistersWhenThatFails() throws Exception {
        stopServer();
        // With the server down, the id is stored on the phone but posting it fails, so the
        // on-server flag stays false.
        deliver(registration("registration_id", "reg-2"));
        assertFalse(GCMRegistrar.isRegisteredOnServer(Phone.app()));
        openMain();
        // Waited for rather than asserted, because the retry and the UNREGISTER it ends in happen
        // after openMain returns.
        waitFor(() -> started("com.google.android.c2dm.intent.UNREGISTER"));

        // With the server back, the next start retries the stored id and succeeds.
        startServer();
        openMain();
        waitFor(() -> GCMRegistrar.isRegisteredOnServer(Phone.app()));
        assertTrue(devices().contains("reg-2"));
    }

    @Test
    public void unregistrationIsPassedOnToTheServer() throws Exception {
        deliver(registration("registration_id", "reg-3"));
        assertTrue(devices().contains("reg-3"));
        // The unregistered extra makes the service clear the stored id and pass the old one on,
        // which removes it from the server.
        deliver(registration("unregistered", Phone.app().getPackageName()));
        assertFalse(devices().contains("reg-3"));
        assertFalse(GCMRegistrar.isRegisteredOnServer(Phone.app()));
    }

    @Test
    public void messageBecomesANotificationFilteredByVersionAndLanguage() {
        NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "News")
                .putExtra("message", "Hello").putExtra("tickertext", "Tick").putExtra("lang", "1");
        // Each delivery copies the base message, so extras added in later steps don't change it.
        deliver(new Intent(message));
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("News", shadowOf(n).getContentTitle());
        assertEquals("Hello", shadowOf(n).getContentText());
        assertEquals("Tick", n.tickerText);
        // Without an "intent" extra the notification opens MainActivity; with one, its saved
        // intent carries that URL as data.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // cancelAll empties slot 0, so the next check sees only what the next delivery posted.
        nm.cancelAll();
        deliver(new Intent(message).putExtra("intent", "http://news.example/1"));
        assertEquals("http://news.example/1", shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent().getDataString());

        nm.cancelAll();
        deliver(new Intent(message).putExtra("v_name_up", "2.0"));
        deliver(new Intent(message).putExtra("lang", "0"));
        // Neither delivery posts anything: a v_name_up of "2.0" and a lang of "0" each keep the
        // message from becoming a notification.
        assertNull(shadowOf(nm).getNotification(0));
    }
}
