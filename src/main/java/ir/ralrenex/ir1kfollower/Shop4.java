/*
 * Shows the outcome of a ZarinPal payment after the gateway returns to the app with a URI.
 * onCreate passes that URI to the library for verification. It then reports the result to the shop
 * API through orderVER: status 1 with the reference id, or status 3 with the request's text. It
 * also shows a success or failure icon and message. On success it removes the payment, product and
 * category keys from Hawk.
 */
package ir.ralrenex.ir1kfollower;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.hawk.Hawk;
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop4 extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop4);
        ImageView nav_back = findViewById(R.id.nav_back);
        nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shop4.this.finish();
            }
        });


        // This dialog stays up until the verification callback runs.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ارتباط با سرور");
        pDialog.setCancelable(false);
        pDialog.show();

        final ImageView s_icon = findViewById(R.id.s_icon);
        final TextView s_title = findViewById(R.id.s_title);
        final TextView s_desc = findViewById(R.id.s_desc);
        Uri uri = getIntent().getData();
        ZarinPal purchase = ZarinPal.getPurchase(this);
        purchase.verificationPayment(uri, new OnCallbackVerificationPaymentListener() {
            @Override
            public void onCallbackResultVerificationPayment(boolean status, String refID, PaymentRequest paymentRequest) {

                pDialog.dismissWithAnimation();
                Log.w("PAY===",paymentRequest.toString());
                if (status){

                    // orderVER reads pay_id from Hawk while building its URL, before it returns,
                    // so it must run before pay_id is deleted below.
                    orderVER(1, refID);
                    Glide.with(Shop4.this).load(R.drawable.iconok).into(s_icon);
                    s_title.setTextColor(getResources().getColor(R.color.md_green_600));
                    s_title.setText("پرداخت با موفقیت انجام شد");
                    s_desc.setTextColor(getResources().getColor(R.color.md_blue_grey_700));
                    s_desc.setText("با تشکر از پرداخت ، سفارش شما بزودی آغاز میشود و برای پیگیری از قسمت مربوطه اقدام کنید\n\nکد پیگیری : " + refID);
                    // Clearing these keys means the next purchase must set them again.
                    Hawk.init(Shop4.this).build();
                    Hawk.delete("pay_id");
                    Hawk.delete("p_id");
                    Hawk.delete("p_title");
                    Hawk.delete("p_price");
                    Hawk.delete("cat_id");
                    Hawk.delete("cat_title");

                } else {
                    // The failure report sends the request's string form as res, and orderVER
                    // URL-encodes it for the query.
                    orderVER(3, paymentRequest.toString());
                    Glide.with(Shop4.this).load(R.drawable.iconerror).into(s_icon);
                    s_title.setTextColor(getResources().getColor(R.color.md_orange_600));
                    s_title.setText("پرداخت ناموفق");
                    s_desc.setTextColor(getResources().getColor(R.color.md_blue_grey_700));
                    s_desc.setText("متاسفانه پرداخت ناموفق بوده است و سفارش شما ترتیب اثر داده نخواهد شد");
                }

            }
        });

    }

    /**
     * Reports the payment result to the API with a GET carrying pay_id, status and res. Uri.encode
     * keeps spaces and reserved characters in res from breaking the query. The reply is only
     * logged and used to dismiss the dialog; the screen text set by onCreate stays as it is.
     */
    void orderVER(int status, String res) {

        AsyncHttpClient client = new AsyncHttpClient();
        // Hawk must be initialised before pay_id is read for the URL.
        Hawk.init(getApplicationContext()).build();

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ارتباط با سرور");
        pDialog.setCancelable(false);
        pDialog.show();

        // pay_id must already be in Hawk, where Shop3 stores it after registering the order;
        // Hawk.get(...).toString() throws if the key is absent.
        client.get(getString(R.string.url_api) + "?do=order_ver&pay_id=" + Hawk.get("pay_id").toString() + "&status=" + status + "&res=" + Uri.encode(res), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.w("RES===",response.toString());

                    pDialog.dismissWithAnimation();

                    String type = response.getString("type");
                    String data = response.getString("data");
                    if (type.equals("error") || type.equals("warning")) {

                    } else {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failure without a body, such as an unreachable server, arrives in this form.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                // String.valueOf turns a null body into "null", so the string overload can log it.
                onFailure(statusCode, headers, String.valueOf(errorResponse), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.w("ERR", res);

                // A failed report only logs and closes the dialog, with no retry, so the result
                // shown to the user does not depend on it.
                pDialog.dismissWithAnimation();

            }
        });

    }

    /**
     * Returns true as soon as Wi-Fi, then mobile, then the active network reports connected. Each
     * lookup may return null, and a null lookup counts as not connected.
     */
    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
