package ir.ralrenex.ir1kfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.orhanobut.hawk.Hawk;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: the server stand-in of stubs/server, started afresh for each test, and the
 * host's part in running the app (the main looper, the activities the app starts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final File DATA = new File("stubs/server/data.json");
    Process server;

    @Before
    public void startServer() throws Exception {
        serve(DATA);
        Hawk.init(RuntimeEnvironment.getApplication()).build();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** Restarts the server on this data file; it answers once it has printed its first line. */
    void serve(File data) throws Exception {
        stopServer();
        server = new ProcessBuilder("python3", "stubs/server/server.py", data.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    /** The server's data file with one change, e.g. data("config", "app_closed", "1"). */
    static File data(String section, String key, Object value) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
        if (key == null) {
            data.put(section, value);
        } else {
            data.getJSONObject(section).put(key, value);
        }
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Runs the main looper, as the phone does, until the condition holds or ten seconds pass. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper for a while, so that what would happen has happened. */
    static void settle() throws InterruptedException {
        until(() -> false);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class and creates it as the system does. */
    static <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = nextStarted()) != null);
        assertNotNull("nothing started " + screen.getSimpleName(), started[0]);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** The app's start: Splash, opened as a launcher opens it, and whatever it goes on to. */
    static Splash launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Splash.class, launcher).setup().get();
    }

    /** The home page as a returning user reaches it: Splash stores the config, then opens Main. */
    static Main home() throws InterruptedException {
        Hawk.put("app_started", "true");
        launch();
        return follow(Main.class);
    }

    static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(SweetAlertDialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }
}
