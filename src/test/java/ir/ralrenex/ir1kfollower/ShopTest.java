/*
 * Walks the shop from the home page to the order form, checking row counts and the extras a
 * product row passes. It then checks the category status text for an empty list and for no server,
 * with each tap on the text reloading. Last, it opens a product list without its category.
 */
package ir.ralrenex.ir1kfollower;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ShopTest extends AppTest {

    @Test
    public void categoriesLeadToTheirProductsAndAProductToTheOrderForm() throws Exception {
        home().findViewById(R.id.main_products).performClick();
        Shop shop = follow(Shop.class);
        tap(shop, R.id.data_recycler, 0);
        // tap() already waited for the rows, so the adapter is filled when the count is read.
        assertEquals(4, rows(shop, R.id.data_recycler));

        Shop2 products = follow(Shop2.class);
        assertEquals("سرویس های فعال فالوور اینستاگرام", text(products, R.id.nav_content));
        tap(products, R.id.data_recycler, 1);
        assertEquals(2, rows(products, R.id.data_recycler));

        Intent form = started(Shop3.class);
        assertEquals(12, form.getIntExtra("p_id", 0));
        assertEquals("۵۰۰۰ فالوور خارجی", form.getStringExtra("p_title"));
        // The price extra is the server's raw string, not the toman figure shown in the row.
        assertEquals("1200000", form.getStringExtra("p_price"));
    }

    @Test
    public void aServerErrorOrNoServerShowsItsTextAndATapLoadsAgain() throws Exception {
        // An empty categories array gives a status text different from a failed connection's; a
        // tap on either reloads.
        serve(data("categories", null, new JSONArray()));
        Shop shop = Robolectric.buildActivity(Shop.class).setup().get();
        View status = shop.findViewById(R.id.data_status);
        until(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("دسته بندی ثبت نشده است ، تلاش دوباره لمس کنید", text(shop, R.id.data_status));

        stopServer();
        status.performClick();
        until(() -> status.isShown());
        assertEquals("خطای اتصال به سرور اطلاعات ، تلاش دوباره لمس کنید", text(shop, R.id.data_status));

        serve(DATA);
        status.performClick();
        until(() -> rows(shop, R.id.data_recycler) > 0);
        assertEquals(4, rows(shop, R.id.data_recycler));
    }

    @Test
    public void productsWithoutTheirCategoryWarnAndAskForCategoryZero() throws Exception {
        // Without cat_id the screen shows a toast, yet it still asks for category zero, which the
        // server does not know.
        Shop2 products = Robolectric.buildActivity(Shop2.class).setup().get();
        assertEquals("اطلاعات لازم ارسال نشده", toast());
        until(() -> text(products, R.id.data_status).length() > 0);
        assertEquals("دسته بندی یافت نشد ، تلاش دوباره لمس کنید", text(products, R.id.data_status));
    }
}
