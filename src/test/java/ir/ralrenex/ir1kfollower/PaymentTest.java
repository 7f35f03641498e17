/*
 * Covers the order form, from tapping through the shop to the payment result. It checks an unpaid
 * and a paid purchase as recorded in Hawk and on the server, input checks that send nothing, the
 * URL hint chosen from the product title, a form opened without extras, and a server error.
 * ZarinPal.setPaid picks the gateway's outcome and is reset after each test, so a paid run cannot
 * leak into the next.
 */
package ir.ralrenex.ir1kfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.orhanobut.hawk.Hawk;
import com.zarinpal.ewallets.purchase.ZarinPal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PaymentTest extends AppTest {

    @After
    public void unpaid() {
        ZarinPal.setPaid(false);
    }

    @Test
    public void anUnpaidOrderIsRegisteredAndItsFailureRecorded() throws Exception {
        Shop3 form = form();
        // The shown price is the server price divided by ten; the amount=50000 expected in the
        // gateway request below is the same toman figure.
        assertEquals("50,000 تومان", text(form, R.id.f_price));
        Shop4 result = order(form, "09123456789", "my_page");

        // order_data and pay_data hold comma-terminated id lists; after the first order each holds
        // 1 followed by a comma, the same form the api queries use.
        assertEquals("1,", Hawk.get("order_data"));
        assertEquals("1,", Hawk.get("pay_data"));
        assertEquals("پرداخت ناموفق", text(result, R.id.s_title));
        JSONObject payment = api("do=pay_get&data=1,").getJSONArray("data").getJSONObject(0);
        assertEquals("ناموفق", payment.getString("state"));
        // Only the merchant id and amount pieces of the stored gateway result are checked.
        assertTrue(payment.getString("res").contains("merchantID=5a1d2c3e-0f4b-4c6d-8e7f-90a1b2c3d4e5, amount=50000,"));
        assertEquals("پرداخت نشده", api("do=order_get&data=1,").getJSONArray("data").getJSONObject(0).getString("state"));
    }

    @Test
    public void aPaidOrderShowsItsReferenceAndForgetsTheOrder() throws Exception {
        ZarinPal.setPaid(true);
        Shop4 result = order(form(), "09123456789", "my_page");

        assertEquals("پرداخت با موفقیت انجام شد", text(result, R.id.s_title));
        assertTrue(text(result, R.id.s_desc).matches("(?s).*کد پیگیری : \\d+"));
        assertEquals("پرداخت شده", api("do=pay_get&data=1,").getJSONArray("data").getJSONObject(0).getString("state"));
        // The greedy regex drops everything up to the last " : ", leaving only the order's state.
        assertEquals("در حال انجام", api("do=order_check&order_id=1").getString("data").replaceAll(".* : ", ""));
        // After a success, pay_id and p_id are removed from Hawk, while order_data keeps the order
        // for the lists.
        assertFalse(Hawk.contains("pay_id"));
        assertFalse(Hawk.contains("p_id"));
        assertEquals("1,", Hawk.get("order_data"));
    }

    @Test
    public void aShortMobileOrUrlIsRefusedAndNothingSent() throws Exception {
        Shop3 form = form();
        ((EditText) form.findViewById(R.id.mobile)).setText("09123456");
        ((EditText) form.findViewById(R.id.url)).setText("my_page");
        // Eight digits fail the mobile check; on the second try nine digits pass it, but the
        // four-letter address fails the URL check.
        form.findViewById(R.id.go).performClick();
        assertEquals("شماره همراه بررسی شود", toast());

        ((EditText) form.findViewById(R.id.mobile)).setText("091234567");
        ((EditText) form.findViewById(R.id.url)).setText("page");
        form.findViewById(R.id.go).performClick();
        assertEquals("آدرس وارد شده را بررسی کنید", toast());
        settle();
        // The server answers false for order 1 and nothing is stored locally, so neither refusal
        // reached the server.
        assertEquals("false", api("do=order_get&data=1,").getString("data"));
        assertFalse(Hawk.contains("order_data"));
    }

    @Test
    public void theProductTitlePicksTheUrlHint() throws Exception {
        assertEquals("آیدی پیج - الزامی", hint("فالوور ایرانی ۱۰۰۰"));
        assertEquals("آدرس پست - الزامی", hint("۵۰۰ لایک پست"));
        assertEquals("آیدی مورد نظر - الزامی", hint("۱۰۰۰ ممبر کانال"));
        assertEquals("آدرس یا لینک صفحه - الزامی", hint("سرویس ویژه"));
    }

    static String hint(String title) {
        return ((EditText) form(21, title).findViewById(R.id.url)).getHint().toString();
    }

    /** The order form opened with the extras a product row gives, after Shop2 stored its category. */
    static Shop3 form(int id, String title) {
        // Shop3 reads the category title that Shop2 stores, so it is put in Hawk before the form
        // is built.
        Hawk.put("cat_title", "لایک اینستاگرام");
        Intent product = new Intent(RuntimeEnvironment.getApplication(), Shop3.class)
                .putExtra("p_id", id).putExtra("p_title", title).putExtra("p_price", "150000");
        return Robolectric.buildActivity(Shop3.class, product).setup().get();
    }

    @Test
    public void withoutItsProductTheFormWarnsAndCloses() {
        // With no extras, the form shows a toast and finishes itself during setup.
        Shop3 form = Robolectric.buildActivity(Shop3.class).setup().get();
        assertEquals("اطلاعات لازم ارسال نشده", toast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void aServerErrorOffersRetry() throws Exception {
        // Product id 99 is not in the server data, so sending brings the not-found error with a
        // retry button, and no order id is stored.
        Shop3 form = form(99, "۵۰۰ لایک پست");
        ((EditText) form.findViewById(R.id.mobile)).setText("09123456789");
        ((EditText) form.findViewById(R.id.url)).setText("https://instagram.com/p/1");
        form.findViewById(R.id.go).performClick();
        SweetAlertDialog error = alert();
        assertEquals("محصول انتخاب شده یافت نشد", error.getContentText());
        assertEquals("تلاش دوباره", error.getConfirmText());
        assertFalse(Hawk.contains("order_data"));
    }
}
