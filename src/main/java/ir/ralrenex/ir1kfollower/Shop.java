/*
 * Loads the server's category list and shows it in a vertical RecyclerView. onCreate checks
 * connectivity with hasConnection. When connected it calls getDATA directly; otherwise a warning
 * dialog lets the user retry, which calls getDATA, or leave, which finishes the activity. getDATA
 * switches the screen between three states: a progress bar, the list, or a tappable status text.
 * It fills the shared data_list from the JSON reply, and every error path ends on the status text,
 * whose tap calls getDATA again.
 */
package ir.ralrenex.ir1kfollower;

import android.content.Context;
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

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralrenex.ir1kfollower.adapter.adapter_cat;
import ir.ralrenex.ir1kfollower.list.data_pre_list;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop extends AppCompatActivity {
    /**
     * Shared with the adapter and refilled in place on success, so the adapter shows new items
     * after notifyDataSetChanged.
     */
    ArrayList<data_pre_list> data_list = new ArrayList<>();
    /**
     * Replaced on every getDATA call, each new instance wrapping the same data_list.
     */
    adapter_cat data_adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        ImageView nav_back = findViewById(R.id.nav_back);
        nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Connectivity is checked only here; the dialog's retry calls getDATA without checking
        // again, so a device that is still offline ends in the request's failure path.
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
                            getDATA();
                        }
                    })
                    .show();
        } else {
            getDATA();
        }
    }

    /**
     * Each call, including every retry, binds the RecyclerView to a fresh adapter and resets the
     * views to the loading state before sending the request; one of the callbacks below then sets
     * the final state.
     */
    public void getDATA() {
        final ProgressBar data_progressbar = findViewById(R.id.data_progress);
        final TextView data_status = findViewById(R.id.data_status);
        final RecyclerView data_lister = findViewById(R.id.data_recycler);

        data_adapter = new adapter_cat(data_list, this);
        data_lister.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        data_lister.setAdapter(data_adapter);

        // Loading state: only the progress bar is visible until a callback replaces it.
        data_lister.setVisibility(View.GONE);
        data_status.setVisibility(View.GONE);
        data_progressbar.setVisibility(View.VISIBLE);

        Hawk.init(this).build();
        String URL_API = getString(R.string.url_api);

        AsyncHttpClient client = new AsyncHttpClient();
        // Appends ?do=cat to the base URL from string resources; the reply is expected to be a
        // JSON object with a type key and a data key.
        client.get(URL_API + "?do=cat", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A missing key throws JSONException and goes to the catch, so the user sees
                    // the fixed connection error rather than a server message; data is read as
                    // text here so the error branch can display it.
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
                                getDATA();
                            }
                        });
                    } else {
                        // The list is shown before parsing; if parsing then throws, onFailure
                        // hides it again.
                        data_lister.setVisibility(View.VISIBLE);
                        data_status.setVisibility(View.GONE);
                        data_progressbar.setVisibility(View.GONE);

                        // On success data must be an array of objects, each with an integer id; a
                        // reply holding two objects adds two entries, each built from the id and
                        // the whole object.
                        JSONArray data = response.getJSONArray("data");
                        // Cleared only after the array was read, so error replies and failures
                        // leave the earlier items in data_list.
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
                    // Sends parse errors through the same screen state as network failures,
                    // passing the raw reply as text for the log.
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
                // Logs the body, or the text null when there was none, followed by the status
                // code; this overload always shows the fixed connection-error text, whatever the
                // cause.
                Log.w("======>>>", responseString + "\n\n" + statusCode);
                data_lister.setVisibility(View.GONE);
                data_status.setVisibility(View.VISIBLE);
                data_progressbar.setVisibility(View.GONE);

                data_status.setText("خطای اتصال به سرور اطلاعات ، تلاش دوباره لمس کنید");
                data_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDATA();
                    }
                });
            }
        });

    }

    /**
     * Returns true at the first connected network among Wi-Fi, mobile and the active network,
     * checked in that order; a device on mobile data only passes at the second check. A null
     * NetworkInfo for a network type is skipped, not treated as an error.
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
     * Wraps the base context with ViewPump so views inflated in this activity pass through its
     * inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
