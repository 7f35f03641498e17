package saschpe.android.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Part of the customtabs stand-in: where no custom-tabs browser is installed, the page opens in
 * this stand-in's WebView screen.
 */
public class WebViewFallback {
    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, uri.toString()));
    }
}
