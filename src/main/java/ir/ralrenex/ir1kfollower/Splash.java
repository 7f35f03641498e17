/*
 * Shows a loading screen, fetches the app configuration from the server, stores it in Hawk and
 * then opens the next activity. onCreate posts the shared runnable on a Handler after 500 ms. The
 * runnable checks connectivity and issues the configs request. Its JSON callbacks then do one of
 * three things: open the next screen, show a blocking error dialog, or show a retry button that
 * posts the same runnable again. The status, loading and retry fields are shared between the
 * runnable and those callbacks, so the runnable binds them before any callback can run. The Hawk
 * keys written here, including the per-version update marker, persist across launches.
 */
package ir.ralrenex.ir1kfollower;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    /**
     * Created in onCreate before the first post; the runnable and both retry listeners post
     * through it, so it must exist before any retry tap.
     */
    Handler handler;
    TextView status;
    ProgressBar loading;
    Button retry;
    /**
     * Used both for the channel created on Android 8.0 and later and for the notification builder;
     * the two must match or the notice has no channel there.
     */
    String updateChannelId = "Update";
    /**
     * Assigned only when an update notice is about to be posted.
     */
    NotificationManager notifManager;

    /**
     * Runs 500 ms after onCreate and again after each retry tap. It re-reads status, loading and
     * retry here because onCreate binds only loading, and the callbacks below use all three.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Hawk must be initialised before any Hawk.put or Hawk.contains below; this happens
            // again on every run, including retries.
            Hawk.init(Splash.this).build();
            status = findViewById(R.id.load_status);
            loading = findViewById(R.id.load_progress);
            retry = findViewById(R.id.load_button);
            // Shown again on each run, so a retry that follows a failure starts with the spinner
            // visible.
            loading.setVisibility(View.VISIBLE);
            // Without a network the request is skipped entirely, and the offline message with a
            // retry button is shown instead.
            if (hasConnection()) {
                final AsyncHttpClient client = new AsyncHttpClient();
                Hawk.init(Splash.this).build();
                // The request is asynchronous; the handler methods below run later, after this
                // runnable has already returned.
                client.get(getString(R.string.url_api) + "?do=configs", new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResult) {
                        try {
                            // getString throws JSONException if a key is absent. A reply missing
                            // any key read below skips the rest of this block, including
                            // navigation, and shows the retry button as a failure does.
                            String jtype = jsonResult.getString("type");
                            String jdata = jsonResult.getString("massage");

                            // Only a type of exactly success reaches the config; any other value
                            // falls to the unavailable dialog in the else branch.
                            if (jtype.equals("success")) {

                                // The config sits at data.app_config, and every key read below
                                // must exist; if one is missing, the keys already put into Hawk
                                // stay stored and the catch shows the retry UI.
                                JSONObject jObj = jsonResult.getJSONObject("data");
                                JSONObject config = jObj.getJSONObject("app_config");
                                Log.w("===CONFIG===", config + "");
                                Hawk.put("app_mobile", config.getString("app_mobile"));
                                Hawk.put("app_instagram", config.getString("app_instagram"));
                                Hawk.put("app_tchanel", config.getString("app_tchanel"));
                                Hawk.put("app_whatsapp", config.getString("app_whatsapp"));
                                Hawk.put("app_faq", config.getString("app_faq"));
                                Hawk.put("app_about", config.getString("app_about"));
                                Hawk.put("app_law_geturl", config.getString("app_law_geturl"));
                                Hawk.put("app_updatelink", config.getString("app_updatelink"));
                                Hawk.put("app_zarrin", config.getString("app_zarrin"));

                                // An app_closed value of exactly 1 blocks the app: the dialog
                                // cannot be cancelled, its only button finishes the activity, and
                                // the return skips both the update check and navigation.
                                if (config.getString("app_closed").equals("1")) {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(Splash.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setContentText("متاسفانه اپلیکیشن در دسترس نیست \n دلیل : " + config.getString("app_closed_msg") + "\n از صبر شما سپاسگزاریم");
                                    pDialog.setConfirmText("خروج");
                                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            finish();
                                        }
                                    })
                                    ;
                                    pDialog.setCancelable(false);
                                    pDialog.show();
                                    return;
                                }
                                // Posts an update notice at most once per installed build. With
                                // app_ver 1.0 and a server version 1.1, the first launch posts it
                                // and stores v_1.0, so later launches of the same build skip it.
                                // Any mismatch counts, not only a newer server version.
                                if (!config.getString("app_version").equals(getString(R.string.app_ver)) && !Hawk.contains("v_" + getString(R.string.app_ver))) {
                                    notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    // Tapping the notification opens app_updatelink in whatever
                                    // activity handles ACTION_VIEW for that URI, such as a
                                    // browser.
                                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getString("app_updatelink")));
                                    PendingIntent pi = PendingIntent.getActivity(Splash.this, 0, browser, 0);
                                    // Notification channels exist only from API 26; on older
                                    // versions NotificationCompat ignores the channel id passed to
                                    // the builder.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        CharSequence name = "Update App";
                                        String description = "Updating application";
                                        int importance = NotificationManager.IMPORTANCE_DEFAULT;

                                        NotificationChannel updateChannel = new NotificationChannel(updateChannelId, name, importance);
                                        updateChannel.setDescription(description);
                                        updateChannel.enableLights(true);
                                        updateChannel.setLightColor(Color.BLUE);

                                        notifManager.createNotificationChannel(updateChannel);
                                    }
                                    NotificationCompat.Builder notification = new NotificationCompat.Builder(Splash.this, updateChannelId)
                                            .setSmallIcon(R.drawable.ic_info_outline_white_24dp)
                                            .setContentTitle("نسخه جدید!")
                                            .setContentText("نسخه جدید از برنامه منتشر شد")
                                            .setAutoCancel(true)
                                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                            .setContentIntent(pi);
                                    // The fixed id 2 means a new notice replaces one still showing
                                    // rather than stacking beside it.
                                    notifManager.notify(2, notification.build());

                                    Hawk.put("v_" + getString(R.string.app_ver), "true");
                                }

                                // app_started is not written here; its presence alone chooses Main
                                // over Welcome, and finish removes the splash so Back does not
                                // return to it.
                                if (Hawk.contains("app_started")) {
                                    startActivity(new Intent(Splash.this, Main.class));
                                    finish();
                                } else {
                                    startActivity(new Intent(Splash.this, Welcome.class));
                                    finish();
                                }

                            } else {
                                Log.w("SPLASH----------------", jsonResult + "");
                                // Unlike the app_closed case, no reason is shown; the dialog
                                // cannot be cancelled, and its button finishes the activity.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Splash.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setContentText("متاسفانه اپلیکیشن در دسترس نیست \n از صبر شما سپاسگزاریم");
                                pDialog.setConfirmText("خروج");
                                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        finish();
                                    }
                                })
                                ;
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Sends parse errors into the same retry UI as network failures; the
                            // string handler never reads the text passed to it.
                            onFailure(statusCode, headers, String.valueOf(jsonResult), e);
                        }
                    }

                    // A failure without a body, such as an unreachable server, arrives in this form.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                        onFailure(statusCode, headers, String.valueOf(errorResponse), t);
                    }

                    // Common end of every failure path: it swaps the spinner for the error text
                    // and a retry button.
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

                        // Set again on each failure; setOnClickListener replaces the earlier
                        // listener, so one tap starts one retry.
                        retry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                status.setVisibility(View.GONE);
                                loading.setVisibility(View.VISIBLE);
                                retry.setVisibility(View.GONE);
                                // Removing any pending run before posting keeps at most one run
                                // queued, so the request is not issued twice.
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 500);
                            }
                        });

                        status.setText("خطا در ارتباط با سرور");
                        status.setVisibility(View.VISIBLE);
                        retry.setText("تلاش دوباره");
                        retry.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                    }
                });

            } else {

                // Same retry behaviour as the request failure path, so an offline start can be
                // retried once a network appears.
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        status.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);
                        retry.setVisibility(View.GONE);
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 500);
                    }
                });

                status.setText("اینترنت در دسترس نیست");
                status.setVisibility(View.VISIBLE);
                retry.setText("تلاش دوباره");
                retry.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Only loading is bound here so the spinner shows during the 500 ms delay; status and
        // retry stay unbound until the runnable runs.
        loading = findViewById(R.id.load_progress);
        loading.setVisibility(View.VISIBLE);
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the runnable and its view updates run on the UI thread.
        handler = new Handler();
        handler.postDelayed(runnable, 500);
    }

    /**
     * Returns true at the first of Wi-Fi, mobile or the active network that reports connected,
     * checked in that order. A null NetworkInfo for a type, as on devices without that radio,
     * counts as not connected. A true result means only that a link exists; an unreachable server
     * is handled by the request's failure path.
     */
    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
