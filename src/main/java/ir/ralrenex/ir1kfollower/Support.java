/*
 * Support screen with two panels switched by a tab strip: a form that posts a new message, and a
 * list of messages fetched from the server. Sending asks for confirmation first. setCONTACT then
 * posts the form and, on success, appends the server's massage value to the pm_data string in
 * Hawk. Selecting the list tab calls getLogs, which sends that stored string back to the server.
 * getLogs then refills pm_list, the list shared with pm_adapter, and notifies the adapter.
 */
package ir.ralrenex.ir1kfollower;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralrenex.ir1kfollower.adapter.adapter_support;
import ir.ralrenex.ir1kfollower.list.list_support;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Support extends AppCompatActivity {
    /**
     * Bound to pm_list in onCreate; getLogs changes that same list and then notifies this adapter.
     */
    adapter_support pm_adapter;
    /**
     * Handed to the adapter in onCreate, so it must be cleared and refilled in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    ArrayList<list_support> pm_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        ImageView nav_back = findViewById(R.id.nav_back);
        nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // lay_1 holds the send form and lay_2 the message list; the form starts visible to match
        // tab 1 being selected below.
        final LinearLayout lay_1 = findViewById(R.id.support_lay_1);
        final LinearLayout lay_2 = findViewById(R.id.support_lay_2);
        lay_1.setVisibility(View.VISIBLE);
        lay_2.setVisibility(View.GONE);
        NavigationTabStrip nts = findViewById(R.id.nts);
        // Index 0 is the sent-messages tab and index 1 the form tab; the selection listener below
        // relies on this order.
        nts.setTitles("ارسال شده ها", "فرم ارسال");
        // Runs before the selection listener is registered, so it cannot trigger getLogs; the
        // visibility set above already matches this tab.
        nts.setTabIndex(1, true);
        nts.setTitleSize(35);
        nts.setStripColor(getResources().getColor(R.color.colorPrimaryDark));
        nts.setStripWeight(6);
        nts.setStripFactor(2);
        nts.setStripType(NavigationTabStrip.StripType.LINE);
        nts.setStripGravity(NavigationTabStrip.StripGravity.BOTTOM);
        nts.setTypeface("fonts/myfont.ttf");
        nts.setCornersRadius(3);
        nts.setAnimationDuration(300);
        nts.setInactiveColor(Color.GRAY);
        nts.setActiveColor(getResources().getColor(R.color.colorPrimaryDark));
        // No ViewPager is given to the strip here, so these callbacks stay empty and panels switch
        // in the selection listener below.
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

        nts.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String s, int i) {

            }

            @Override
            public void onEndTabSelected(String s, int i) {
                // Any index other than 1 shows the list and refetches it, so every switch to the
                // list tab issues a new request.
                if (i == 1) {
                    lay_1.setVisibility(View.VISIBLE);
                    lay_2.setVisibility(View.GONE);
                } else {
                    lay_1.setVisibility(View.GONE);
                    lay_2.setVisibility(View.VISIBLE);
                    getLogs();
                }
            }
        });

        RecyclerView pm_rv = findViewById(R.id.support_list);
        pm_adapter = new adapter_support(pm_list, this);
        // reverseLayout is true, so the first item of pm_list is drawn at the bottom and later
        // items stack above it.
        pm_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        pm_rv.setAdapter(pm_adapter);

        Button send = findViewById(R.id.contact_go);
        // Only the dialog's confirm button calls setCONTACT; cancelling leaves the form contents
        // untouched.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(Support.this, SweetAlertDialog.WARNING_TYPE)
                        .setContentText("پیام ارسال شود؟")
                        .setConfirmText("ارسال پیام")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                setCONTACT();
                            }
                        })
                        .setCancelText("انصراف")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Shows the spinner, sends the stored pm_data string to the server, and renders the reply into
     * either the status text or the list. The status text is hidden first, so an earlier message
     * does not linger under the new spinner.
     */
    public void getLogs() {

        AsyncHttpClient client = new AsyncHttpClient();
        final ProgressBar progress = findViewById(R.id.support_load);
        progress.setVisibility(View.VISIBLE);
        final TextView status = findViewById(R.id.support_text);
        status.setVisibility(View.GONE);

        Hawk.init(this).build();
        // Without pm_data the parameter is sent empty, as data=. After two sends whose replies
        // carried massage values 12 and 15, it is appended to the URL unencoded, as data=12,15,.
        String data = "";
        if (Hawk.contains("pm_data")) {
            data = Hawk.get("pm_data").toString();
        }
        client.get(getString(R.string.url_api) + "?do=pm_get" + "&data=" + data, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResult) {
                try {
                    String jtype = jsonResult.getString("type");
                    progress.setVisibility(View.GONE);
                    // Error and warning types show the same fetch-error text and leave the list as
                    // it was.
                    if (jtype.equals("error") || jtype.equals("warning")) {
                        status.setVisibility(View.VISIBLE);
                        status.setText("خطا در دریافت اطلاعات");
                    } else {
                        // On Android, getString also returns the text form of an array, so these
                        // string checks run safely before data is parsed as an array.
                        String dt = jsonResult.getString("data");
                        // The literal texts false and null both mean there are no messages: the
                        // list is hidden and an empty-state text is shown.
                        if (dt.equals("false") || dt.equals("null")) {
                            status.setVisibility(View.VISIBLE);
                            status.setText("موردی ثبت نشده");
                            findViewById(R.id.support_list).setVisibility(View.GONE);
                        } else {
                            // An empty data string also counts as no messages.
                            if (jsonResult.getString("data").equals("false") || jsonResult.getString("data").isEmpty()) {
                                progress.setVisibility(View.GONE);
                                findViewById(R.id.support_list).setVisibility(View.GONE);
                                status.setVisibility(View.VISIBLE);
                                status.setText("موردی برای نمایش ثبت نشده");
                            } else {
                                findViewById(R.id.support_list).setVisibility(View.VISIBLE);
                                // Throws if data is any other non-array value, which the catch
                                // then reports as a connection error.
                                JSONArray messages = jsonResult.getJSONArray("data");
                                // Cleared only after the array has parsed, so a reply that is not
                                // an array leaves the earlier items in place.
                                pm_list.clear();

                                for (int i = 0; i < messages.length(); i++) {
                                    JSONObject item = messages.getJSONObject(i);
                                    // Each item needs id, date, time, title and content. getInt
                                    // also throws when id is not numeric, and any throw ends the
                                    // loop on the connection-error path.
                                    int eid = item.getInt("id");
                                    // A date A and a time B are shown as A-B.
                                    String date = item.getString("date") + "-" + item.getString("time");
                                    String title = item.getString("title");
                                    String content = item.getString("content");
                                    String replys = "";
                                    if (item.has("reply")) {
                                        // A reply is kept only if it is longer than one character
                                        // and is not the text null, which getString returns for a
                                        // JSON null; a one-character reply is therefore dropped.
                                        if (item.getString("reply").length() > 1 && !item.getString("reply").equals("null")) {
                                            replys = "پاسخ پشتیبانی : " + item.getString("reply");
                                        }
                                    }
                                    pm_list.add(
                                            new list_support(0, title, content, date, replys)
                                    );
                                }
                                // Called once after the loop, since the adapter reads pm_list
                                // directly.
                                pm_adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors reuse the connection-error text; for any reply that got past
                    // reading type, the spinner is already hidden.
                    onFailure(statusCode, headers, String.valueOf(jsonResult), e);
                }
            }

            // A failure without a body, such as an unreachable server, arrives in this form.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), t);
            }

            // Common failure end: hides the spinner and shows the connection error, leaving the
            // list as it was.
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.w("ERR===", res + "");
                progress.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                status.setText("خطا در برقراری ارتباط");
            }
        });

    }

    /**
     * Reads the form fields at call time, so each retry sends whatever the fields hold at that
     * moment.
     */
    void setCONTACT() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = getString(R.string.url_api) + "?do=pm";
        EditText title = findViewById(R.id.contact_title);
        EditText content = findViewById(R.id.contact_content);
        EditText mobile = findViewById(R.id.contact_mobile);

        String mobile_query = "";

        // A field must be longer than one character to be sent; empty or one-character title and
        // content are left out of the body rather than sent as empty values.
        if (title.getText().toString().length() > 1) {
            params.put("title", title.getText().toString());
        }
        if (content.getText().toString().length() > 1) {
            params.put("content", content.getText().toString());
        }
        // The mobile number goes in the query string, not the body; Uri.encode escapes it, so 12
        // 34 is sent as 12%2034.
        if (mobile.getText().toString().length() > 1) {
            mobile_query = "&mobile=" + Uri.encode(mobile.getText().toString());
        }
        // pretitle is always sent with the value 2, whatever the fields hold.
        params.put("pretitle", "2");

        client.post(url + mobile_query, params, new JsonHttpResponseHandler() {
            // One dialog per request, created with the handler, so onStart, onSuccess and
            // onFailure all act on the same instance.
            final SweetAlertDialog pDialog = new SweetAlertDialog(Support.this, SweetAlertDialog.PROGRESS_TYPE);

            @Override
            public void onStart() {
                super.onStart();
                // Made non-cancelable so it stays up while the post is in flight; both the success
                // and failure handlers dismiss it.
                pDialog.setCancelable(false);
                pDialog.show();
            }

            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResult) {
                // Dismissed before parsing, so a reply that throws below leaves no dialog open and
                // only prints the stack trace.
                pDialog.dismiss();
                try {
                    String jtype = jsonResult.getString("type");
                    if (jtype.equals("error") || jtype.equals("warning")) {
                        // For error and warning, the server's data text becomes the message, and
                        // the retry button calls setCONTACT again with the current field contents.
                        String dts = jsonResult.getString("data");
                        new SweetAlertDialog(Support.this, SweetAlertDialog.WARNING_TYPE)
                                .setContentText(dts)
                                .setConfirmText("تلاش دوباره")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        setCONTACT();
                                    }
                                })
                                .setCancelText("انصراف")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    } else {
                        // The value is discarded, but getString still throws when data is absent,
                        // so such a reply stops before the success dialog.
                        jsonResult.getString("data");
                        new SweetAlertDialog(Support.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setContentText("پیام شما ارسال گردید\n در صورت نیاز با شما تماس گرفته خواهد شد")
                                .setConfirmText("تایید")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                }).show();

                        Hawk.init(Support.this).build();
                        // pm_data is a comma-terminated list of the massage values from each
                        // successful send, and getLogs reads it back. A first send with 12 stores
                        // 12, and a second with 15 turns it into 12,15,.
                        if (Hawk.contains("pm_data")) {
                            // Hawk.get has a generic return type; the Object cast and
                            // String.valueOf turn the stored value into text before appending.
                            String data = String.valueOf((Object) Hawk.get("pm_data"));
                            data = data + jsonResult.getString("massage") + ",";
                            Hawk.put("pm_data", data);
                        } else {
                            String data = jsonResult.getString("massage") + ",";
                            Hawk.put("pm_data", data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failure without a body, such as an unreachable server, arrives in this form.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), t);
            }

            // Network failures and non-JSON replies land here; the dialog's retry button resends
            // with the current field contents.
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                pDialog.dismiss();
                new SweetAlertDialog(Support.this, SweetAlertDialog.WARNING_TYPE)
                        .setContentText("خطا در اتصال به سرور")
                        .setConfirmText("تلاش دوباره")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                setCONTACT();
                            }
                        })
                        .setCancelText("انصراف")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated here pass through ViewPump's interceptors, as
        // the splash screen does.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
