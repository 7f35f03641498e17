package saschpe.android.customtabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Stand-in for the customtabs helper library (not served by any registry): opens a page in a
 * custom tab where a browser that serves them is installed, else hands it to the fallback.
 */
public class CustomTabsHelper {
    private static final String EXTRA_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    /** Lets the browser bind KeepAliveService, so this app's process lives while the tab is open. */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        intent.putExtra(EXTRA_KEEP_ALIVE, new Intent(context, KeepAliveService.class));
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, WebViewFallback fallback) {
        String browser = CustomTabsClient.getPackageName(activity, null);
        if (browser == null) {
            fallback.openUri(activity, uri);
        } else {
            customTabsIntent.intent.setPackage(browser);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
