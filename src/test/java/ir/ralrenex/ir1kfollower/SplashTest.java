package ir.ralrenex.ir1kfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void firstStartStoresTheConfigThenWelcomeOpensMain() throws Exception {
        Splash splash = launch();
        Welcome welcome = follow(Welcome.class);
        assertTrue(splash.isFinishing());
        assertEquals("https://ir1kfollower.example/faq", Hawk.get("app_faq"));
        assertEquals("5a1d2c3e-0f4b-4c6d-8e7f-90a1b2c3d4e5", Hawk.get("app_zarrin"));

        welcome.findViewById(R.id.welcome_go).performClick();
        follow(Main.class);
        assertTrue(welcome.isFinishing());
        assertTrue(Hawk.contains("app_started"));
    }
}
