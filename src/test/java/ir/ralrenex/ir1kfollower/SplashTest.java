/*
 * Tests the launcher screen Splash. Each case sets up the server's answer or the stored Hawk keys,
 * launches Splash and then checks four things: which activity it starts next, what it keeps in
 * Hawk, which dialog or retry control it shows, and which notification it posts.
 */
package ir.ralrenex.ir1kfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends AppTest {

    @Test
    public void firstStartStoresTheConfigThenWelcomeOpensMain() throws Exception {
        Splash splash = launch();
        Welcome welcome = follow(Welcome.class);
        assertTrue(splash.isFinishing());
        // These values are read only after Welcome has been followed, so Splash must store the
        // server's config before it starts the next screen.
        assertEquals("https://ir1kfollower.example/faq", Hawk.get("app_faq"));
        assertEquals("5a1d2c3e-0f4b-4c6d-8e7f-90a1b2c3d4e5", Hawk.get("app_zarrin"));

        welcome.findViewById(R.id.welcome_go).performClick();
        follow(Main.class);
        assertTrue(welcome.isFinishing());
        // aLaterStartGoesStraightToMain sets this same key before launching, so the two tests
        // together tie the Welcome click to skipping Welcome on later starts.
        assertTrue(Hawk.contains("app_started"));
    }

    @Test
    public void aLaterStartGoesStraightToMain() throws Exception {
        // The first test checks only that this key exists, so any stored value here models a
        // device that has already passed Welcome.
        Hawk.put("app_started", "true");
        launch();
        follow(Main.class);
    }

    @Test
    public void aClosedAppStaysOnItsExitDialog() throws Exception {
        serve(data("config", "app_closed", "1"));
        Splash splash = launch();
        SweetAlertDialog closed = alert();
        assertTrue(closed.getContentText().contains("به روز رسانی سرور"));
        // The dialog alone is not enough: after settle the test also requires that no activity was
        // started and that Splash is still open, so the flow stops here instead of going on behind
        // the dialog.
        settle();
        assertNull(nextStarted());
        assertFalse(splash.isFinishing());

        // Only the confirm button ends Splash, and even then nothing else starts, so a closed app
        // exits outright.
        press(closed, cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void anotherServerVersionIsNotifiedOnce() throws Exception {
        serve(data("config", "app_version", "2"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        launch();
        follow(Welcome.class);
        assertEquals(1, shadowOf(notifications).size());
        // getNotification(2) looks the notification up by its id, so the app must post it with id
        // 2; the size of 1 shows nothing else was posted.
        assertEquals("نسخه جدید!", shadowOf(shadowOf(notifications).getNotification(2)).getContentTitle());

        // cancelAll empties the shadow's list, so a size of 0 after the second launch means the
        // app did not post again for a version it had already announced.
        notifications.cancelAll();
        launch();
        follow(Welcome.class);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aServerErrorBlocksTheApp() throws Exception {
        serve(data("config", null, null));
        Splash splash = launch();
        SweetAlertDialog closed = alert();
        assertEquals("خروج", closed.getConfirmText());
        settle();
        assertNull(nextStarted());
        // The test requires the same halt as a closed app: a dialog whose button says exit, no
        // next activity, and Splash left open.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void anUnreachableServerOffersRetry() throws Exception {
        stopServer();
        Splash splash = launch();
        View retry = splash.findViewById(R.id.load_button);
        // The retry button shows only once the failed request has been handled, so the test waits
        // for it rather than checking at once.
        until(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("خطا در ارتباط با سرور", text(splash, R.id.load_status));

        // The normal answer is served before the click and the same Splash instance then reaches
        // Welcome without a relaunch, so the retry must send a fresh request.
        serve(DATA);
        retry.performClick();
        follow(Welcome.class);
    }
}
