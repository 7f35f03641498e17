/*
 * Lists the products of one category, chosen by the cat_id and cat_title extras of the launching
 * Intent. onCreate reads both extras, stores them with Hawk and puts the title in the header. It
 * then checks connectivity and calls getDATA with the id, directly or from the retry button of a
 * warning dialog. getDATA requests that category's products and switches between a progress bar,
 * the list and a tappable status text. It refills the shared data_list on success; every error
 * path offers a tap that repeats the request for the same id.
 */
package ir.ralrenex.ir1kfollower;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import es.dmoral.toasty.Toasty;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralrenex.ir1kfollower.adapter.adapter_product;
import ir.ralrenex.ir1kfollower.list.data_pre_list;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop2 extends AppCompatActivity {

    /**
     * Set from the Intent; stays 0 when the extras are missing, and that 0 is then sent as the
     * category.
     */
    int cat_id;
    /**
     * Stays null when the extras are missing, in which case the header text is not set.
     */
    String cat_title;
    /**
     * Shared with the adapter and refilled in place on each successful reply.
     */
    ArrayList<data_pre_list> data_list = new ArrayList<>();
    /**
     * Replaced on every getDATA call, each instance wrapping the same data_list.
     */
    adapter_product data_adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop2);

        ImageView nav_back = findViewById(R.id.nav_back);
        nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent i = getIntent();
        // Both extras are needed; if either is missing only a warning toast is shown, and loading
        // still goes on with cat_id at 0.
        if (i.hasExtra("cat_id") && i.hasExtra("cat_title")) {
            // getIntExtra returns the fallback 0 if the key holds no int.
            cat_id = i.getIntExtra("cat_id", 0);
            cat_title = i.getStringExtra("cat_title");

            // Hawk is initialised before put; the id and title are stored under the same key names
            // as the extras.
            Hawk.init(this).build();
            Hawk.put("cat_id", cat_id);
            Hawk.put("cat_title", cat_title);

            TextView nav_content = findViewById(R.id.nav_content);
            // The header shows a fixed prefix followed by the category title.
            nav_content.setText("سرویس های فعال " + cat_title);
        } else {
            Toasty.warning(this, "اطلاعات لازم ارسال نشده").show();
        }

        // Connectivity is checked only here; a retry from the dialog sends the request without
        // checking again.
        if (!hasConnection()) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setContentText("وضعیت اینترنت را بررسی کنید")
                    .setCancelText("خروج از اپ")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            finish();
                        }
                    })
                    .setConfirmText("تلاش دوباره")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            // Uses the cat_id field, which was already set above before the dialog
                            // could appear.
                            getDATA(cat_id);
                        }
                    })
                    .show();
        } else {
            getDATA(cat_id);
        }
    }

    /**
     * The callbacks capture cat, so each retry from the status text repeats the request for the
     * same category. Each call binds a fresh adapter and resets the views to the loading state.
     */
    public void getDATA(int cat) {
        final ProgressBar data_progressbar = findViewById(R.id.data_progress);
        final TextView data_status = findViewById(R.id.data_status);
        final RecyclerView data_lister = findViewById(R.id.data_recycler);

        data_adapter = new adapter_product(data_list, this);
        data_lister.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        data_lister.setAdapter(data_adapter);

        data_lister.setVisibility(View.GONE);
        data_status.setVisibility(View.GONE);
        data_progressbar.setVisibility(View.VISIBLE);

        Hawk.init(this).build();
        String URL_API = getString(R.string.url_api);

        AsyncHttpClient client = new AsyncHttpClient();
        // The id is appended as a plain integer; cat 7 gives ?do=product&cat=7 after the base URL
        // from string resources.
        client.get(URL_API + "?do=product&cat=" + cat, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A missing type or data key throws JSONException and ends in the catch with
                    // the fixed connection error. data is read as text so the error branch can
                    // show the server's message.
                    String type = response.getString("type");
                    String message = response.getString("data");

                    // Only these two type values count as server errors; any other value is
                    // treated as success.
                    if (type.equals("error") || type.equals("warning")) {
                        data_lister.setVisibility(View.GONE);
                        data_status.setVisibility(View.VISIBLE);
                        data_progressbar.setVisibility(View.GONE);

                        // The server's message gets a retry hint appended, and the status text
                        // becomes the retry button.
                        data_status.setText(message + " ، تلاش دوباره لمس کنید");
                        data_status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getDATA(cat);
                            }
                        });
                    } else {
                        // The list is made visible before parsing; a parse error afterwards hides
                        // it again through onFailure.
                        data_lister.setVisibility(View.VISIBLE);
                        data_status.setVisibility(View.GONE);
                        data_progressbar.setVisibility(View.GONE);

                        // On success data must be an array of objects with integer ids; three
                        // objects add three entries, each built from its id and the whole object.
                        JSONArray data = response.getJSONArray("data");
                        // Cleared only after the array was read, so error replies and failures
                        // keep the earlier items.
                        data_list.clear();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            int item_id = item.getInt("id");

                            data_list.add(new data_pre_list(item_id, data.getJSONObject(i), 1, ""));
                        }
                        data_adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Routes parse errors to the same screen state as network failures, passing
                    // the raw reply as text for the log.
                    onFailure(statusCode, headers, String.valueOf(response), e);
                }
            }

            // A failure without a body, such as an unreachable server, arrives in this form.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Logs the body, or null when there was none, and then the status code; the
                // message shown is always the fixed connection error.
                Log.w("======>>>", responseString + "\n\n" + statusCode);
                data_lister.setVisibility(View.GONE);
                data_status.setVisibility(View.VISIBLE);
                data_progressbar.setVisibility(View.GONE);

                data_status.setText("خطای اتصال به سرور اطلاعات ، تلاش دوباره لمس کنید");
                data_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDATA(cat);
                    }
                });
            }
        });

    }

    /**
     * Returns true at the first connected network among Wi-Fi, mobile and the active network, in
     * that order; a null NetworkInfo for a network type is skipped.
     */
    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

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

    /**
     * Wraps the base context with ViewPump so views inflated here pass through its inflation
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
