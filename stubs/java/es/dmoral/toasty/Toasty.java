package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library, which no registry serves: its warning toast, a Toast whose
 * text stands on the warning colour.
 */
public class Toasty {
    private static final int WARNING_COLOR = 0xFFFFA900;

    public static Toast warning(Context context, CharSequence message) {
        return warning(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        // The library's warning toast also shows an icon; this one shows only the text.
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(WARNING_COLOR);
        text.setPadding(32, 16, 32, 16);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(duration);
        return toast;
    }
}
