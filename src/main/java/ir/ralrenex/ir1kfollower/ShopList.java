/*
 * Shows two server-backed lists on one screen, orders and payments, switched by a two-tab strip,
 * plus a field that looks up a single order by code. onCreate wires the views, loads the orders
 * list first, and on each tab change swaps the visible layout and refetches that tab through
 * getDATA or getDATA2. Each loader reads a value stored in Hawk, sends it in a GET to the url_api
 * string, and refills an ArrayList that its adapter wraps, switching between a progress bar, a
 * status text and the RecyclerView. A rejected or failed request leaves the status text visible,
 * and tapping it reruns the same loader.
 */
package ir.ralrenex.ir1kfollower;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import es.dmoral.toasty.Toasty;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralrenex.ir1kfollower.adapter.adapter_orders;
import ir.ralrenex.ir1kfollower.adapter.adapter_pay;
import ir.ralrenex.ir1kfollower.list.data_pre_list;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up by id on every load rather than kept in fields, so only the two row lists
 * and their adapters live between calls.
 */
public class ShopList extends AppCompatActivity {
    /**
     * Order rows. getDATA clears and refills this same list in place, so the adapter built on it
     * shows the new rows after notifyDataSetChanged.
     */
    ArrayList<data_pre_list> data_list = new ArrayList<>();
    /**
     * Payment rows, filled by getDATA2 the same way data_list is filled by getDATA.
     */
    ArrayList<data_pre_list> data_list2 = new ArrayList<>();
    /**
     * A new adapter replaces this one on every getDATA call, and it always wraps data_list;
     * data_adapter2 does the same for data_list2 in getDATA2.
     */
    adapter_orders data_adapter;
    adapter_pay data_adapter2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);

        ImageView btnback = findViewById(R.id.nav_back);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only warns. The loads below still run and, with no network, end in the failure view that
        // offers a retry tap.
        if (hasConnection()==false){Toasty.warning(ShopList.this,"وضعیت اینترنت را بررسی کنید").show();}

        final LinearLayout lay_1 = findViewById(R.id.lay1);
        final LinearLayout lay_2 = findViewById(R.id.lay2);
        // Starts on the orders layout to match tab index 1, which is selected just below.
        lay_1.setVisibility(View.VISIBLE);lay_2.setVisibility(View.GONE);
        NavigationTabStrip  nts=findViewById(R.id.nts);
        // The order of the titles sets the indices: payments is 0 and orders is 1, and
        // onEndTabSelected depends on this mapping.
        nts.setTitles("پرداخت ها","سفارش ها");nts.setTabIndex(1,true);
        nts.setTitleSize(35);nts.setStripColor( getResources().getColor(R.color.colorPrimaryDark) );
        nts.setStripWeight(6);nts.setStripFactor(2);
        nts.setStripType(NavigationTabStrip.StripType.LINE);nts.setStripGravity(NavigationTabStrip.StripGravity.BOTTOM);
        nts.setTypeface("fonts/myfont.ttf");nts.setCornersRadius(3);
        nts.setAnimationDuration(300);nts.setInactiveColor(Color.GRAY);
        nts.setActiveColor(getResources().getColor(R.color.colorPrimaryDark));
        // No ViewPager is attached to the strip here, so these callbacks stay empty and tab
        // switching is handled by the index listener further down.
        nts.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Initial load for the default orders tab.
        getDATA();
        nts.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {

            }

            @Override
            public void onEndTabSelected(String title, int index) {
                // Every switch refetches, so coming back to a tab reloads it from the server
                // instead of reusing the last rows.
                if(index==1) { lay_1.setVisibility(View.VISIBLE);lay_2.setVisibility(View.GONE);getDATA();
                }else {lay_1.setVisibility(View.GONE);lay_2.setVisibility(View.VISIBLE);getDATA2();}

            }
        });

        findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText code = findViewById(R.id.code);
                // An empty code is rejected on the device, and no request is sent.
                if (code.getText().toString().length() < 1) {
                    Toasty.warning(ShopList.this, "کد وارده را بررسی کنید").show();
                }else{
                    final SweetAlertDialog pDialog = new SweetAlertDialog(ShopList.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.setTitleText("در حال پیگیری...");
                    // The dialog cannot be cancelled, so it stays up until one of the callbacks
                    // below dismisses it.
                    pDialog.setCancelable(false);pDialog.show();
                    final AsyncHttpClient client = new AsyncHttpClient();
                    Hawk.init(ShopList.this.getApplicationContext()).build();
                        // The code is appended to the query as typed. In the reply, the field
                        // "type" picks a warning or a success dialog, and the field "data" is the
                        // message in both cases.
                        client.get(getString(R.string.url_api)+"?do=order_check&order_id="+code.getText().toString(), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    pDialog.dismissWithAnimation();
                                    String data_type = response.getString("type");
                                    // Only the exact values "error" and "warning" count as a
                                    // problem. Any other type, including an unexpected one, shows
                                    // the success dialog.
                                    if (data_type.equals("error")||data_type.equals("warning")){
                                        String  data_data = response.getString("data");
                                        new SweetAlertDialog(ShopList.this, SweetAlertDialog.WARNING_TYPE).setContentText(data_data)
                                                .setConfirmText("تایید")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismissWithAnimation();
                                                    }
                                                }).show();

                                    }else{
                                        String data_data = response.getString("data");
                                        new SweetAlertDialog(ShopList.this, SweetAlertDialog.SUCCESS_TYPE).setContentText(data_data)
                                                .setConfirmText("تایید")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismissWithAnimation();
                                                    }
                                                }).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply without "type" or "data" is treated like a
                                    // connection failure, so the user sees the error toast.
                                    onFailure(statusCode, headers, String.valueOf(response), e);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                pDialog.dismissWithAnimation();
                                Toasty.warning(ShopList.this,"خطا در اتصال به سرور").show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                // This form arrives when the failed response carries a JSON body.
                                // Its toast text differs slightly from the string form above.
                                pDialog.dismissWithAnimation();
                                Toasty.warning(ShopList.this,"خطا در ارتباط با سرور").show();
                            }
                        });

                }
            }
        });
    }
    //get orders from server
    public void getDATA(){
        // Loads the orders tab. It builds a fresh adapter and layout manager, shows only the
        // progress bar, then lets the callbacks below choose between the list and the status text.
        final ProgressBar data_progressbar = findViewById(R.id.data_progress);
        final TextView data_status = findViewById(R.id.data_status);
        final RecyclerView data_lister = findViewById(R.id.data_recycler);
        data_adapter = new adapter_orders(data_list,ShopList.this);
        // The true flag reverses the layout: rows are stacked from the bottom, so data_list item 0
        // sits at the bottom and the last item at the top.
        LinearLayoutManager layout_manager = new LinearLayoutManager(ShopList.this,LinearLayoutManager.VERTICAL,true);
        data_lister.setLayoutManager(layout_manager);
        data_lister.setAdapter(data_adapter);
        data_lister.setVisibility(View.GONE);
        data_status.setVisibility(View.GONE);
        data_progressbar.setVisibility(View.VISIBLE);
        // Hawk must be initialised before contains or get are called below.
        Hawk.init(ShopList.this).build();
        // With nothing stored, the request goes out with an empty data= parameter.
        String user_data = "";
        if (Hawk.contains("order_data")) {
            user_data = Hawk.get("order_data").toString();
        }
        final AsyncHttpClient client = new AsyncHttpClient();
        client.get(getString(R.string.url_api)+"?do=order_get&data="+user_data, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String  data_type = response.getString("type");
                    // Reading "data" as a string works whether it holds a message or an array,
                    // because getString turns an array into its JSON text.
                    String  data_reason = response.getString("data");
                    if (data_type.equals("error")||data_type.equals("warning")){
                        data_lister.setVisibility(View.GONE);
                        data_status.setVisibility(View.VISIBLE);
                        data_progressbar.setVisibility(View.GONE);
                        data_status.setText(data_reason+" ، تلاش دوباره لمس کنید");
                        data_status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {getDATA();}
                        });

                     }else{
                        // A value of "false" or "" shows the no-items text. An empty array arrives
                        // here as "[]", so it passes this check and ends as a visible list with no
                        // rows.
                        if (response.getString("data").equals("false")||response.getString("data").isEmpty()){
                            data_lister.setVisibility(View.GONE);
                            data_status.setVisibility(View.VISIBLE);
                            data_progressbar.setVisibility(View.GONE);
                            data_status.setText("موردی ثبت نشده است");
                        }else{
                            data_lister.setVisibility(View.VISIBLE);
                            data_status.setVisibility(View.GONE);
                            data_progressbar.setVisibility(View.GONE);
                            // If "data" is a plain string other than "false" or "", such as "ok",
                            // this throws, and the catch sends the user to the failure view.
                            JSONArray items = response.getJSONArray("data");
                            // Cleared before refilling, so a reload or retry does not duplicate
                            // rows.
                            data_list.clear();
                            for (int i=0;i<items.length();i++) {
                                JSONObject obj = items.getJSONObject(i);
                                // Each row keeps both its integer "id" and the whole JSON object.
                                // An object without a numeric "id" throws and goes to the catch.
                                data_list.add(new data_pre_list(obj.getInt("id"),items.getJSONObject(i),1,""));
                            }
                            data_adapter.notifyDataSetChanged();
                         }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply shows the same connection-error text and retry tap as a
                    // network failure.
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
                // Logs the raw body and status code to help tell a server error from a parse
                // error.
                Log.w("======>>>",responseString+"\n\n"+statusCode);
                data_lister.setVisibility(View.GONE);
                data_status.setVisibility(View.VISIBLE);
                data_progressbar.setVisibility(View.GONE);
                data_status.setText("خطای اتصال به سرور اطلاعات ، تلاش دوباره لمس کنید");
                // A retry calls getDATA again, which builds a new adapter and sends a new request.
                data_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {getDATA();}
                });

            }
        });
    }

     //get payments from server
    public void getDATA2(){
        // Mirrors getDATA for the payments tab, using its own views, the pay_data key, the pay_get
        // action and adapter_pay over data_list2.
        final ProgressBar data_progressbar = findViewById(R.id.data_progress2);
        final TextView data_status = findViewById(R.id.data_status2);
        final RecyclerView data_lister = findViewById(R.id.data_recycler2);
        data_adapter2 = new adapter_pay(data_list2,ShopList.this);
        // Same reversed layout as the orders list, so the first payment row sits at the bottom.
        LinearLayoutManager layout_manager = new LinearLayoutManager(ShopList.this,LinearLayoutManager.VERTICAL,true);
        data_lister.setLayoutManager(layout_manager);
        data_lister.setAdapter(data_adapter2);
        data_lister.setVisibility(View.GONE);
        data_status.setVisibility(View.GONE);
        data_progressbar.setVisibility(View.VISIBLE);
        Hawk.init(ShopList.this).build();
        String user_data = "";
        // Without a stored pay_data value the request sends an empty data= parameter, as the
        // orders load does.
        if (Hawk.contains("pay_data")) {
            user_data = Hawk.get("pay_data").toString();
        }
        final AsyncHttpClient client = new AsyncHttpClient();
        client.get(getString(R.string.url_api)+"?do=pay_get&data="+user_data, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String  data_type = response.getString("type");
                    String  data_reason = response.getString("data");
                    if (data_type.equals("error")||data_type.equals("warning")){
                        data_lister.setVisibility(View.GONE);
                        data_status.setVisibility(View.VISIBLE);
                        data_progressbar.setVisibility(View.GONE);
                        data_status.setText(data_reason+" ، تلاش دوباره لمس کنید");
                        data_status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {getDATA2();}
                        });

                     }else{
                        // The same empty-reply rule as getDATA: "false" or "" shows the no-items
                        // text, while "[]" gives an empty visible list.
                        if (response.getString("data").equals("false")||response.getString("data").isEmpty()){
                            data_lister.setVisibility(View.GONE);
                            data_status.setVisibility(View.VISIBLE);
                            data_progressbar.setVisibility(View.GONE);
                            data_status.setText("موردی ثبت نشده است");
                        }else{
                            data_lister.setVisibility(View.VISIBLE);
                            data_status.setVisibility(View.GONE);
                            data_progressbar.setVisibility(View.GONE);
                            JSONArray items = response.getJSONArray("data");
                            // Cleared before refilling, so a reload does not duplicate payment
                            // rows.
                            data_list2.clear();
                            for (int i=0;i<items.length();i++) {
                                JSONObject obj = items.getJSONObject(i);
                                // Each payment row needs a numeric "id". An object without one
                                // throws, and the user gets the failure view.
                                data_list2.add(new data_pre_list(obj.getInt("id"),items.getJSONObject(i),1,""));
                            }
                            data_adapter2.notifyDataSetChanged();
                         }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors are routed to the same failure view and retry as network
                    // errors.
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
                Log.w("======>>>",responseString+"\n\n"+statusCode);
                data_lister.setVisibility(View.GONE);
                data_status.setVisibility(View.VISIBLE);
                data_progressbar.setVisibility(View.GONE);
                data_status.setText("خطای اتصال به سرور اطلاعات ، تلاش دوباره لمس کنید");
                // The retry reruns getDATA2, not getDATA, so only the payments tab reloads.
                data_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {getDATA2();}
                });

            }
        });
    }


    //    check to device internet is connected
    public boolean hasConnection() {
        // Returns true as soon as the wifi, mobile or active network reports connected, checked in
        // that order. It returns false only when all three are null or disconnected.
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump, so any
        // interceptors set up for it apply to these views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
