/*
 * Collects the buyer's contact details for one product, registers the order with the shop API, and
 * then sends the buyer to the ZarinPal payment gateway. onCreate copies the product id, title and
 * price from the launching intent into Hawk. setDATA and its response callback read those values
 * back from Hawk. The category title must already be in Hawk. setDATA validates the form and posts
 * it with the product id. On success it stores the returned order and payment ids in Hawk and
 * calls doPAY with the price divided by 10.
 */
package ir.ralrenex.ir1kfollower;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import cz.msebera.android.httpclient.Header;

import es.dmoral.toasty.Toasty;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop3 extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop3);

        ImageView nav_back = findViewById(R.id.nav_back);
        nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shop3.this.finish();
            }
        });


        Intent iin = getIntent();
        // All three extras are required. Without them the activity warns and finishes, and the
        // return stops the rest of onCreate from binding views on a finishing activity.
        if (iin.hasExtra("p_id") && iin.hasExtra("p_title") && iin.hasExtra("p_price")) {
            // Hawk is initialised before the first put here, and setDATA initialises it again
            // before it reads.
            Hawk.init(Shop3.this).build();
            // A p_id extra that is absent or not an int falls back to 0, and that value is later
            // sent as the cart field.
            Hawk.put("p_id", iin.getIntExtra("p_id", 0));
            Hawk.put("p_title", iin.getStringExtra("p_title"));
            Hawk.put("p_price", iin.getStringExtra("p_price"));
        } else {
            Toasty.warning(this, "اطلاعات لازم ارسال نشده").show();
            finish();
            return;
        }


        EditText url = findViewById(R.id.url);
        // The first keyword found in the product title, checked in this order, picks the hint for
        // the url field. A title with two keywords takes the earlier branch, and a title with none
        // gets the generic hint.
        if (iin.getStringExtra("p_title").indexOf("فالوور") >= 0) {
            url.setHint("آیدی پیج - الزامی");
        } else if (iin.getStringExtra("p_title").indexOf("لایک") >= 0) {
            url.setHint("آدرس پست - الزامی");
        } else if (iin.getStringExtra("p_title").indexOf("بازدید") >= 0) {
            url.setHint("آدرس پست - الزامی");
        } else if (iin.getStringExtra("p_title").indexOf("ممبر") >= 0) {
            url.setHint("آیدی مورد نظر - الزامی");
        } else {
            url.setHint("آدرس یا لینک صفحه - الزامی");
        }


        ((TextView) findViewById(R.id.f_cat)).setText(Hawk.get("cat_title").toString());
        ((TextView) findViewById(R.id.f_product)).setText(Hawk.get("p_title").toString());
        // The stored price is divided by 10 and shown with grouping separators and no decimals.
        // For example, "125000" becomes 12500.0 and is displayed as 12,500 followed by the toman
        // label. Float.valueOf throws if the stored price is not numeric.
        float price_toman = Float.valueOf(Hawk.get("p_price").toString()) / 10;
        String formattedNumber = String.format("%,.0f", price_toman);
        ((TextView) findViewById(R.id.f_price)).setText(formattedNumber + " تومان");


        // Each tap starts a separate validation and request, and nothing blocks a second tap until
        // the progress dialog appears.
        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDATA();
            }
        });


    }

    /**
     * Validates the form, posts the order, and on success records the ids and starts payment. The
     * mobile must be longer than 8 characters and the url longer than 4; otherwise a toast is
     * shown and no request is made. Name and email are optional and are sent only when longer than
     * 2 and 6 characters.
     */
    public void setDATA() {

        Hawk.init(Shop3.this).build();

        EditText mobile = findViewById(R.id.mobile);
        EditText url = findViewById(R.id.url);
        EditText name = findViewById(R.id.name);
        EditText email = findViewById(R.id.email);

        RequestParams params = new RequestParams();

        if (mobile.getText().toString().length() > 8) {
            params.put("mobile", mobile.getText().toString());
        } else {
            Toasty.warning(this, "شماره همراه بررسی شود").show();
            return;
        }

        if (url.getText().toString().length() > 4) {
            params.put("url", url.getText().toString());
        } else {
            Toasty.warning(this, "آدرس وارد شده را بررسی کنید").show();
            return;
        }


        if (name.getText().toString().length() > 2) {
            params.put("name", name.getText().toString());
        }

        if (email.getText().toString().length() > 6) {
            params.put("email", email.getText().toString());
        }

        // The cart field carries the product id saved in onCreate.
        params.put("cart", Hawk.get("p_id").toString());

        // The progress dialog cannot be cancelled by the user; it stays up until one of the
        // response callbacks dismisses it.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("در حال ثبت سفارش");
        pDialog.setCancelable(false);
        pDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        // The reply is expected to hold type and data. For error or warning, data is a message
        // string; otherwise data is an object with order_id and pay_id.
        client.post(getString(R.string.url_api) + "?do=order_reg", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                try {
                    pDialog.dismissWithAnimation();

                    String type = res.getString("type");
                    String data = res.getString("data");
                    // Retry calls setDATA again, which rereads the current form fields and sends a
                    // fresh request.
                    if (type.equals("error") || type.equals("warning")) {
                        new SweetAlertDialog(Shop3.this, SweetAlertDialog.WARNING_TYPE)
                                .setContentText(data)
                                .setConfirmText("تلاش دوباره")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        setDATA();
                                    }
                                })
                                .setCancelText("انصراف")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();

                    } else {

                        JSONObject data_obj = res.getJSONObject("data");

                        Hawk.init(Shop3.this).build();
                        //ثبت سفارش ها
                        if (Hawk.contains("order_data")) {
                            // Ids accumulate as a comma-terminated list. With "12," already stored
                            // and order_id 15, the value becomes "12,15,".
                            Hawk.put("order_data", Hawk.get("order_data") + data_obj.getString("order_id") + ",");
                        } else {
                            Hawk.put("order_data", data_obj.getString("order_id") + ",");
                        }

                        //ثبت پرداخت ها
                        if (Hawk.contains("pay_data")) {
                            Hawk.put("pay_data", Hawk.get("pay_data") + data_obj.getString("pay_id") + ",");
                        } else {
                            Hawk.put("pay_data", data_obj.getString("pay_id") + ",");
                        }
                        // Unlike the list, pay_id holds only the latest payment id, which Shop4
                        // reads once the gateway returns.
                        Hawk.put("pay_id", data_obj.getString("pay_id"));


                        // Here p_price must be an integer string, because parseInt throws on a
                        // decimal value and the surrounding catch handles only JSONException.
                        int price = Integer.parseInt(Hawk.get("p_price").toString());
                        String pay_email = "";
                        // The email threshold here is more than 5 characters, so a shorter field
                        // gives the gateway an empty string.
                        if (email.getText().toString().length() > 5) {
                            pay_email = email.getText().toString();
                        }

                        // Integer division drops any remainder, so 125005 becomes 12500. The
                        // description is "order_" followed by the server's order id.
                        doPAY(price / 10, "order_" + data_obj.getString("order_id"), mobile.getText().toString(), pay_email);


                    }
                } catch (JSONException e) {
                    // A missing key only prints the stack trace. The progress dialog was already
                    // dismissed, so the user gets no further message.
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
                // Logs the raw body and status code before showing the connection error dialog
                // with a retry option.
                Log.w("======>>>", res + "\n\n" + statusCode);
                pDialog.dismissWithAnimation();

                new SweetAlertDialog(Shop3.this, SweetAlertDialog.WARNING_TYPE)
                        .setContentText("خطا در اتصال به سرور")
                        .setConfirmText("تلاش دوباره")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                setDATA();
                            }
                        })
                        .setCancelText("انصراف")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();

            }
        });
    }

    /**
     * Shows a progress dialog and builds a ZarinPal payment request using the merchant id stored
     * in Hawk under app_zarrin. It then starts the payment, and the callback dismisses the dialog.
     * Status 100 launches the intent the library supplies to open the gateway; any other status
     * shows a toast.
     */
    void doPAY(int amount, String description, String mobile, String email) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("اتصال به درگاه پرداخت");
        pDialog.setCancelable(false);
        pDialog.show();

        ZarinPal purchase = ZarinPal.getPurchase(this);
        PaymentRequest payment = ZarinPal.getPaymentRequest();
        payment.setMerchantID(Hawk.get("app_zarrin").toString());
        payment.setAmount(amount);
        payment.isZarinGateEnable(true);
        payment.setDescription(description);
        // The gateway returns through this custom-scheme URI. Shop4 verifies the payment from the
        // URI it is started with.
        payment.setCallbackURL("ir1kfollower://zarinpay");
        payment.setMobile(mobile);
        payment.setEmail(email);


        purchase.startPayment(payment, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                pDialog.dismissWithAnimation();
                if (status == 100) {
                    startActivity(intent);
                } else {
                    Toasty.warning(getApplicationContext(), "خطا در سرور پرداخت ، بعدا تلاش کنید", Toast.LENGTH_SHORT).show();
                }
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
