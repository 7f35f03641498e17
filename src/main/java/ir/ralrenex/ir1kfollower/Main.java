/*
 * Builds the app's home screen, sets up the menu buttons, then loads and shows server-driven
 * content. onCreate initializes Hawk storage and wires each menu button either to open a URL in a
 * Custom Tab or to start another activity, then calls main_data. main_data checks connectivity
 * with hasConnection, shows loading spinners and requests "?do=maindata". The JSON reply fills the
 * header, the image carousel and the news and post lists. No connection, an error or warning
 * reply, a JSON error or a network failure each show a dialog whose confirm button calls main_data
 * again and whose cancel button finishes the activity. The slides list is refilled by the response
 * handler and read by slide_image_listener by page position.
 */
package ir.ralrenex.ir1kfollower;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.hawk.Hawk;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralrenex.ir1kfollower.adapter.adapter_news;
import ir.ralrenex.ir1kfollower.adapter.adapter_post;
import ir.ralrenex.ir1kfollower.list.data_pre_list;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saschpe.android.customtabs.CustomTabsHelper;
import saschpe.android.customtabs.WebViewFallback;

public class Main extends AppCompatActivity {
    //carousel view
    CarouselView home_carouselView;
    /**
     * Image URLs for the carousel pages, filled by splitting the server's "slide" string on '#';
     * it is cleared before each refill, so a retry replaces the old URLs rather than adding to
     * them.
     */
    ArrayList<String> slides = new ArrayList<>();

    /**
     * The carousel calls this once per page it draws. The page count is set from slides.size()
     * right after the list is filled, so the positions it passes stay within the list.
     */
    ImageListener slide_image_listener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            // centerCrop scales the image to fill the page view and trims what overflows, instead
            // of leaving empty bars.
            Glide.with(Main.this).load(slides.get(position)).centerCrop().into(imageView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_main);

        //set hawk
        Hawk.init(Main.this).build();

        //faq
        findViewById(R.id.main_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link button builds a Custom Tab with a share menu item, the dark primary
                // toolbar color and the page title shown.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .addDefaultShareMenuItem()
                        .setToolbarColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setShowTitle(true)
                        .build();

                // The keep-alive extra goes onto the intent before it is launched. openCustomTab
                // then opens the URL in a Custom Tabs browser, or falls back to WebViewFallback
                // when no such browser is available.
                CustomTabsHelper.addKeepAliveExtra(Main.this, customTabsIntent.intent);
                // The FAQ address is read from the Hawk key "app_faq". The key must already hold a
                // value, since toString is called on what Hawk returns.
                CustomTabsHelper.openCustomTab(Main.this, customTabsIntent, Uri.parse(Hawk.get("app_faq").toString()), new WebViewFallback());
            }
        });

        //law
        findViewById(R.id.main_law).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .addDefaultShareMenuItem()
                        .setToolbarColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setShowTitle(true)
                        .build();

                CustomTabsHelper.addKeepAliveExtra(Main.this, customTabsIntent.intent);
                // Same pattern, reading the terms page address from the Hawk key "app_law_geturl".
                CustomTabsHelper.openCustomTab(Main.this, customTabsIntent, Uri.parse(Hawk.get("app_law_geturl").toString()), new WebViewFallback());
            }
        });

        //about
        findViewById(R.id.main_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .addDefaultShareMenuItem()
                        .setToolbarColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setShowTitle(true)
                        .build();

                CustomTabsHelper.addKeepAliveExtra(Main.this, customTabsIntent.intent);
                // Same pattern, reading the about page address from the Hawk key "app_about".
                CustomTabsHelper.openCustomTab(Main.this, customTabsIntent, Uri.parse(Hawk.get("app_about").toString()), new WebViewFallback());
            }
        });

        //social
        findViewById(R.id.main_social).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .addDefaultShareMenuItem()
                        .setToolbarColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setShowTitle(true)
                        .build();

                CustomTabsHelper.addKeepAliveExtra(Main.this, customTabsIntent.intent);
                // Unlike the other links, this address is fixed in code and not read from Hawk.
                CustomTabsHelper.openCustomTab(Main.this, customTabsIntent, Uri.parse("https://social-hub.example/land/dl?do=social&ref=app"), new WebViewFallback());
            }
        });

        //support
        findViewById(R.id.main_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The support, products and check buttons start their activities on top of this
                // one, which stays in the back stack.
                Intent go = new Intent(Main.this, Support.class);
                startActivity(go);
            }
        });

        //products
        findViewById(R.id.main_products).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(Main.this, Shop.class);
                startActivity(go);
            }
        });

        //check
        findViewById(R.id.main_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(Main.this, ShopList.class);
                startActivity(go);
            }
        });

        //main data
        main_data();
    }

    @Override
    protected void onResume() {
        // Nothing is reloaded on resume; content is fetched only from onCreate and from the retry
        // buttons.
        super.onResume();

    }

    /**
     * Loads the home content. Each call resets the screen to its loading state first, so a retry
     * from any dialog starts from the same view state as the first load.
     */
    void main_data() {
        // The retry button calls main_data again, which repeats this check; the dialog keeps
        // coming back until a network is connected or the user exits.
        if (!hasConnection()) {
            new SweetAlertDialog(Main.this, SweetAlertDialog.WARNING_TYPE).setContentText("وضعیت اینترنت را بررسی کنید").setCancelText("خروج از اپ").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    finish();
                }
            }).setConfirmText("تلاش دوباره").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    main_data();
                }
            }).show();
        } else {
            //setup
            final ProgressBar main_slide_load = findViewById(R.id.main_slide_load);
            final ProgressBar news_load = findViewById(R.id.news_load);
            final ProgressBar post_load = findViewById(R.id.post_load);
            // All three spinners are shown at the start of every call. Each is hidden only once
            // its own section has been filled.
            main_slide_load.setVisibility(View.VISIBLE);
            news_load.setVisibility(View.VISIBLE);
            post_load.setVisibility(View.VISIBLE);

            CardView main_slide_lay = findViewById(R.id.main_slide_lay);
            home_carouselView = findViewById(R.id.main_carouselView);
            // The carousel stays hidden until slide URLs arrive, while its card is shown so the
            // spinner inside it is visible.
            home_carouselView.setVisibility(View.GONE);
            main_slide_lay.setVisibility(View.VISIBLE);

            //post
            final LinearLayout post_lay = findViewById(R.id.post_lay);
            final RecyclerView post_rec = findViewById(R.id.post_rec);
            // The post section is shown with its list hidden, so only the spinner appears until
            // items are added.
            post_lay.setVisibility(View.VISIBLE);
            post_rec.setVisibility(View.GONE);

            //news
            final LinearLayout news_lay = findViewById(R.id.news_lay);
            final RecyclerView news_rec = findViewById(R.id.news_rec);
            // The news section starts in the same loading state as the post section.
            news_lay.setVisibility(View.VISIBLE);
            news_rec.setVisibility(View.GONE);

            //send request
            AsyncHttpClient client = new AsyncHttpClient();
            Hawk.init(Main.this).build();
            // Both the response timeout and the connect timeout are 30000 ms, that is 30 seconds
            // each.
            client.setTimeout(30000);
            client.setConnectTimeout(30000);
            // The endpoint is the url_api string resource plus "?do=maindata".
            // JsonHttpResponseHandler parses the body and routes a JSON object reply to onSuccess,
            // and errors to one of the onFailure overloads below.
            client.get(getString(R.string.url_api) + "?do=maindata", new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                    // Glide refuses loads for a destroyed activity, so a reply that arrives after
                    // the screen is gone is dropped.
                    if (isDestroyed()) return;
                    try {
                        // The reply's "type" selects the branch. "error" or "warning" shows the
                        // server's "data" text in a dialog; any other value is treated as content.
                        final String type = response.getString("type");
                        Log.w("DATA-------------", "" + response);
                        if (type.equals("error") || type.equals("warning")) {
                            final String data = response.getString("data");
                            new SweetAlertDialog(Main.this, SweetAlertDialog.WARNING_TYPE).setContentText(data).setCancelText("خروج از اپ").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    finish();
                                }
                            }).setConfirmText("تلاش دوباره").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    main_data();
                                }
                            }).show();
                        } else {
                            // Each section below hides its spinner only after it finishes. A
                            // JSONException partway through jumps to the catch, which offers exit
                            // and retry as a failure does.
                            final JSONObject jData=response.getJSONObject("data");
                            //set header
                            final LinearLayout main_head_bg = findViewById(R.id.main_head_bg);
                            // A value of two characters or fewer counts as absent. For example ""
                            // or "no" has length 0 or 2, so the bundled main_hd3 image is used,
                            // while any real URL is longer and is loaded.
                            if (jData.getString("head_bg").length()>2) {
                                // A SimpleTarget is used because the image becomes a LinearLayout
                                // background, not the content of an ImageView. setBackground
                                // exists only from API 16 (JELLY_BEAN), hence the version check.
                                Glide.with(Main.this).load(jData.getString("head_bg")).fitCenter().into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                            main_head_bg.setBackground(drawable);
                                    }
                                });
                            } else {
                                Glide.with(Main.this).load(R.drawable.main_hd3).fitCenter().into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                            main_head_bg.setBackground(drawable);
                                    }
                                });
                            }

                            // A title of two characters or fewer leaves the text from the layout
                            // in place; the description below follows the same rule.
                            if (jData.getString("head_title").length()>2) {
                                TextView main_title = findViewById(R.id.main_title);
                                main_title.setText(jData.getString("head_title"));
                            }

                            if (jData.getString("head_desc").length()>2) {
                                TextView main_desc = findViewById(R.id.main_desc);
                                main_desc.setText(jData.getString("head_desc"));
                            }

                            //set slide
                            if (!jData.getString("slide").equals("false")) {
                                String r_slide = jData.getString("slide");
                                String[] slide_l = r_slide.split("#");
                                slides.clear();
                                for (String aSlide_l : slide_l) slides.add(aSlide_l);
                                // The listener is attached before setPageCount, so the pages
                                // created for the new count can load their images.
                                home_carouselView.setImageListener(slide_image_listener);
                                home_carouselView.setPageCount(slides.size());
                                home_carouselView.setVisibility(View.VISIBLE);
                            } else {
                                Log.w("--==--", "FALSE SLIDE");
                                home_carouselView.setVisibility(View.GONE);
                            }

                            // The slide spinner is hidden whether or not slides arrived.
                            main_slide_load.setVisibility(View.GONE);

                            //set news
                            if (!jData.getString("news").equals("false")) {
                                JSONArray jNews=jData.getJSONArray("news");
                                ArrayList<data_pre_list> postItem_news = new ArrayList<>();
                                // The adapter is given the list before it is filled. Rows are
                                // added to that same list, and notifyDataSetChanged then makes the
                                // adapter redraw with them.
                                adapter_news adapt_news = new adapter_news(postItem_news, getApplicationContext());
                                // A grid with a span count of one in horizontal orientation gives
                                // a single row that scrolls sideways.
                                GridLayoutManager layoutManager_news = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.HORIZONTAL, false);
                                news_rec.setLayoutManager(layoutManager_news);
                                news_rec.setAdapter(adapt_news);
                                news_rec.setHasFixedSize(true);
                                // Up to 10 off-screen item views are kept, so scrolling back to
                                // them does not rebind them.
                                news_rec.setItemViewCacheSize(10);

                                for (int xx = 0; xx < jNews.length(); xx++) {
                                    final JSONObject news_item = jNews.getJSONObject(xx);
                                    // Each item must have an integer "id"; if it is missing, a
                                    // JSONException jumps to the catch below, leaving this spinner
                                    // and the post spinner visible behind the failure dialog.
                                    postItem_news.add(new data_pre_list(news_item.getInt("id"), news_item, 2, ""));
                                }
                                adapt_news.notifyDataSetChanged();

                                news_lay.setVisibility(View.VISIBLE);
                                news_rec.setVisibility(View.VISIBLE);
                            } else {
                                Log.w("--==--", "FALSE NEWS");
                                news_lay.setVisibility(View.GONE);
                                news_rec.setVisibility(View.GONE);
                            }

                            // The news spinner is hidden once the news section is filled or
                            // hidden.
                            news_load.setVisibility(View.GONE);

                            //set post
                            if (!jData.getString("post").equals("false")) {
                                JSONArray jPost=jData.getJSONArray("post");
                                ArrayList<data_pre_list> postItem_post = new ArrayList<>();
                                adapter_post adapt_post = new adapter_post(postItem_post, getApplicationContext());
                                GridLayoutManager layoutManager_post = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.HORIZONTAL, false);
                                post_rec.setLayoutManager(layoutManager_post);
                                post_rec.setAdapter(adapt_post);
                                post_rec.setHasFixedSize(true);
                                post_rec.setItemViewCacheSize(10);

                                for (int xx = 0; xx < jPost.length(); xx++) {
                                    final JSONObject jpost = jPost.getJSONObject(xx);
                                    postItem_post.add(new data_pre_list(jpost.getInt("id"), jpost, 2, ""));
                                }
                                adapt_post.notifyDataSetChanged();
                                post_lay.setVisibility(View.VISIBLE);
                                post_rec.setVisibility(View.VISIBLE);
                            } else {
                                Log.w("--==--", "FALSE NEWS");
                                post_lay.setVisibility(View.GONE);
                                post_rec.setVisibility(View.GONE);
                            }

                            // The post spinner is hidden last, since post is the last section
                            // filled.
                            post_load.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error reuses the string form of onFailure, so the user sees the
                        // same exit-or-retry dialog as for a network failure.
                        onFailure(statusCode, headers, String.valueOf(response), e);
                    }
                }

                // A failure without a body, such as an unreachable server, arrives in this form.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // String.valueOf turns a null error body into the text "null" rather than
                    // throwing, so the string overload below can log it.
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

                // Every failure path ends here: the raw body is logged and a dialog offers exit or
                // retry. Retry calls main_data, which checks the connection again before sending a
                // new request.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.w("DATA-------------", "" + responseString);
                    new SweetAlertDialog(Main.this, SweetAlertDialog.WARNING_TYPE).setContentText("خطا در برقراری ارتباط با سرور").setCancelText("خروج از اپ").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            finish();
                        }
                    }).setConfirmText("تلاش دوباره").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            main_data();
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Checks Wi-Fi first, then mobile data, then the default network. It returns true at the first
     * one that is connected, and false only when none of the three is connected or available.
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
        // The default network also covers connections that are neither Wi-Fi nor mobile.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes the views this activity inflates pass through the
        // interceptors installed in ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
