/*
 * Drives the home page through Splash against the test server process. It checks that the header,
 * slides, news and posts come from the server data, that a section set to false is hidden, and
 * that a server error or an unreachable server brings a dialog whose buttons retry or exit.
 * Signals pause the server so a reply arrives after Main is destroyed, and the FAQ button must
 * open the stored page in the web view screen.
 */
package ir.ralrenex.ir1kfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;

import saschpe.android.customtabs.WebViewActivity;

public class MainTest extends AppTest {

    @Test
    public void theHomePageShowsTheServersHeaderSlidesNewsAndPosts() throws Exception {
        Main main = home();
        // The lists fill asynchronously, so the looper runs until posts appear before any counts
        // are read.
        until(() -> rows(main, R.id.post_rec) > 0);
        assertEquals("یک کا فالوور", text(main, R.id.main_title));
        assertEquals("افزایش فالوور، لایک، بازدید و ممبر با پرداخت امن", text(main, R.id.main_desc));
        ViewPager slides = main.findViewById(R.id.main_carouselView);
        assertEquals(View.VISIBLE, slides.getVisibility());
        assertEquals(3, slides.getAdapter().getCount());
        assertEquals(2, rows(main, R.id.news_rec));
        assertEquals(3, rows(main, R.id.post_rec));
    }

    @Test
    public void falseHidesItsSection() throws Exception {
        // Each triple sets one key of the main section to the string false; the server is
        // restarted on that file before Main starts.
        serve(data("main", "slide", "false", "main", "news", "false", "main", "post", "false"));
        Main main = home();
        // With every section off, no rows ever appear, so post_load going GONE is what marks that
        // the request finished.
        until(() -> main.findViewById(R.id.post_load).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.main_carouselView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.news_lay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.post_lay).getVisibility());
    }

    @Test
    public void aServerErrorOffersExitAndRetry() throws Exception {
        // A null key with a null value removes the whole main section, so the server has no home
        // page data.
        serve(data("main", null, null));
        Main main = home();
        SweetAlertDialog error = alert();
        assertEquals("اطلاعات صفحه اصلی ثبت نشده است", error.getContentText());

        // The server is restarted on the full data before the confirm press, so the retry
        // succeeds.
        serve(DATA);
        press(error, cn.pedant.SweetAlert.R.id.confirm_button);
        until(() -> rows(main, R.id.news_rec) > 0);
        assertEquals(2, rows(main, R.id.news_rec));
    }

    @Test
    public void anUnreachableServerOffersExitAndRetry() throws Exception {
        Hawk.put("app_started", "true");
        launch();
        Intent home = started(Main.class);
        // Main is built by hand from the intent Splash started, after the server is stopped, so
        // Splash's request succeeds but Main's fails.
        stopServer();
        Main main = Robolectric.buildActivity(Main.class, home).setup().get();
        SweetAlertDialog error = alert();
        assertEquals("خطا در برقراری ارتباط با سرور", error.getContentText());

        press(error, cn.pedant.SweetAlert.R.id.cancel_button);
        settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aReplyAfterTheHomePageIsClosedIsDropped() throws Exception {
        Hawk.put("app_started", "true");
        launch();
        Intent home = started(Main.class);
        // SIGSTOP freezes the server, so Main's request hangs until the screen is destroyed;
        // SIGCONT then lets the reply arrive.
        signal("STOP");
        Main main = Robolectric.buildActivity(Main.class, home).setup().pause().stop().destroy().get();
        signal("CONT");
        settle();
        assertTrue(main.isDestroyed());
    }

    /** Holds or frees the server, so that its reply comes after the screen is closed. */
    void signal(String name) throws Exception {
        // waitFor makes sure the signal has been delivered before the test goes on.
        new ProcessBuilder("kill", "-" + name, String.valueOf(server.pid())).start().waitFor();
    }

    @Test
    public void faqOpensTheStoredPageInTheWebViewScreen() throws Exception {
        Main main = home();
        main.findViewById(R.id.main_faq).performClick();
        WebViewActivity page = follow(WebViewActivity.class);
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Hawk.get("app_faq"), shadowOf(web).getLastLoadedUrl());
    }
}
