package ir.ralrenex.ir1kfollower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine, whose host is Robolectric: with the server stand-in running, it
 * opens the launcher activity as a phone's launcher does, runs the main looper and creates each
 * activity the app starts, taps nothing, and for each screen writes target/NAME.png and prints its
 * texts. Not part of the test run: README names its command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        while (true) {
            settle();
            show(screen);
            // A one-slot array, because the lambda may capture only effectively final locals but
            // must hand back the intent it found.
            Intent[] next = new Intent[1];
            until(() -> (next[0] = nextStarted()) != null);
            // A null means until() stopped waiting without seeing a start: the last screen opened
            // nothing, which ends the walk.
            if (next[0] == null) {
                return;
            }
            // Only explicit intents can be followed, since the class comes from getComponent().
            // The intent itself is passed so its extras reach the screen.
            screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        }
    }

    static void show(Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        View root = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view: under w360dp-h640dp-xhdpi that is 720 by 1280
        // pixels. A zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (target/" + name + ".png)");
        texts(root);
    }

    static void texts(View view) {
        // A hidden view's whole subtree is skipped, so only texts a user could see are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
