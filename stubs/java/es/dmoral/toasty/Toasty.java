package es.dmoral.toasty;

import android.content.Context;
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
        Toast toast = Toast.makeText(context, message, duration);
        toast.getView().setBackgroundColor(WARNING_COLOR);
        return toast;
    }
}
