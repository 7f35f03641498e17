package ir.ralrenex.ir1kfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.orhanobut.hawk.Hawk;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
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
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: the server stand-in of stubs/server, started afresh for each test, and the
 * host's part in running the app (the main looper, the activities the app starts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The path is relative to the working directory, so the tests must run from the module root.
     */
    static final File DATA = new File("stubs/server/data.json");
    Process server;

    @Before
    public void startServer() throws Exception {
        // Each test starts on the base data. Hawk is built so a test can store values before it
        // opens a screen.
        serve(DATA);
        Hawk.init(RuntimeEnvironment.getApplication()).build();
    }

    @After
    public void stopServer() throws Exception {
        // Null is allowed because this runs after every test and also from serve.
        if (server != null) {
            server.destroy();
            // waitFor makes sure the old process has exited before a new one is started.
            server.waitFor();
            server = null;
        }
    }

    /** Restarts the server on this data file; it answers once it has printed its first line. */
    void serve(File data) throws Exception {
        stopServer();
        // stderr is discarded so an unread pipe cannot fill up and block the server.
        server = new ProcessBuilder("python3", "stubs/server/server.py", data.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // readLine blocks until the first line, which serves as the ready signal. If the server
        // dies first, it returns null and the test goes on without a server.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    /** The server's data file with changes, each a section, a key in it (null: the whole section) and a value (null: removed). */
    static File data(Object... changes) throws Exception {
        // Each call starts from the base file, so changes from earlier calls never build up.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
        // Changes come in threes; a count that is not a multiple of three throws. data("main",
        // "slide", "false") sets main.slide, and data("main", null, null) removes main, since put
        // with null removes the key.
        for (int i = 0; i < changes.length; i += 3) {
            if (changes[i + 1] == null) {
                data.put((String) changes[i], changes[i + 2]);
            } else {
                data.getJSONObject((String) changes[i]).put((String) changes[i + 1], changes[i + 2]);
            }
        }
        // A temporary file leaves the base file untouched and is deleted when the JVM exits.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Asks the server stand-in directly, e.g. api("do=pay_get&data=1,"), to see what it has stored. */
    static JSONObject api(String query) throws Exception {
        // This uses the app's own url_api, so that string must point at the local server.
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.url_api) + "?" + query);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper, as the phone does, until the condition holds or 15 seconds pass. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Replies come in from outside the main thread and are posted to the main looper, which
        // Robolectric runs only when told. The looper therefore runs in turns with real sleeps.
        // Running out of time does not fail here; the caller's asserts do.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // One more idle runs whatever the condition's change posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper for a second, so that what would happen has happened. */
    static void settle() throws InterruptedException {
        // That is 25 rounds of 20 ms looper time and 20 ms sleep.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and checks that the system would open this class for it. */
    static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        // Each nextStarted call takes an intent off the queue, so the array keeps the one found
        // for use after the lambda.
        until(() -> (started[0] = nextStarted()) != null);
        assertNotNull("nothing started " + screen.getSimpleName(), started[0]);
        // Resolving through the package manager checks the manifest entry, not just the intent's
        // class name.
        assertEquals(screen.getName(), started[0].resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        return started[0];
    }

    /** Waits for the app to start an activity of this class and creates it as the system does. */
    static <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
        // setup runs create, start and resume, as the system would.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** Taps the row at this position once the list shows it. */
    static void tap(Activity screen, int list, int position) throws InterruptedException {
        RecyclerView rows = screen.findViewById(list);
        // getChildCount counts laid-out views, so this waits until the row is actually on screen.
        until(() -> rows.getChildCount() > position);
        rows.getChildAt(position).performClick();
    }

    static int rows(Activity screen, int list) {
        RecyclerView rows = screen.findViewById(list);
        // A hidden list counts as 0 rows, matching what the user sees.
        return rows.isShown() ? rows.getAdapter().getItemCount() : 0;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The order form as a buyer reaches it: home page, first category, its first product. */
    static Shop3 form() throws InterruptedException {
        // Each tap starts the next screen, which is followed in turn.
        home().findViewById(R.id.main_products).performClick();
        tap(follow(Shop.class), R.id.data_recycler, 0);
        tap(follow(Shop2.class), R.id.data_recycler, 0);
        return follow(Shop3.class);
    }

    /** Fills the order form and sends it; the gateway's return opens Shop4. */
    static Shop4 order(Shop3 form, String mobile, String url) throws InterruptedException {
        ((EditText) form.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.url)).setText(url);
        form.findViewById(R.id.go).performClick();
        Shop4 result = follow(Shop4.class);
        // The title is filled only once the payment result is handled. settle lets the rest of
        // that work finish.
        until(() -> text(result, R.id.s_title).length() > 0);
        settle();
        return result;
    }

    /** The app's start: Splash, opened as a launcher opens it, and whatever it goes on to. */
    static Splash launch() {
        // Splash gets the launcher's action and category, as a launcher would send them.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Splash.class, launcher).setup().get();
    }

    /** The home page as a returning user reaches it: Splash stores the config, then opens Main. */
    static Main home() throws InterruptedException {
        // With app_started stored, Splash skips Welcome.
        Hawk.put("app_started", "true");
        launch();
        return follow(Main.class);
    }

    static String toast() {
        // Throws if no toast was shown; it expects the toast's view to be a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog that is not the progress one. */
    static SweetAlertDialog alert() throws InterruptedException {
        // The progress dialog shows while a request runs, before the dialog with the result, so it
        // is passed over.
        until(() -> dialog() != null && dialog().isShowing() && dialog().getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
        return dialog();
    }

    static void press(SweetAlertDialog dialog, int button) {
        // Buttons are found by the dialog library's ids, e.g. confirm_button.
        dialog.findViewById(button).performClick();
    }
}
