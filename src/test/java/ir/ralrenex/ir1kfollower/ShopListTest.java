/*
 * Checks ShopList, which lists the orders and payments whose ids are stored in Hawk. After one
 * order, both lists have one row, and the payments list is reached by a touch on the tab strip.
 * With nothing stored, a status text shows; with no server, both lists show a retry text. The
 * tracking box answers a known code and an unknown one, and refuses an empty one.
 */
package ir.ralrenex.ir1kfollower;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ShopListTest extends AppTest {

    @Test
    public void ordersAndByTheStripPaymentsAreListed() throws Exception {
        order(form(), "09123456789", "my_page");
        ShopList list = Robolectric.buildActivity(ShopList.class).setup().get();
        until(() -> rows(list, R.id.data_recycler) > 0);
        assertEquals(1, rows(list, R.id.data_recycler));

        View strip = list.findViewById(R.id.nts);
        // A tap a quarter of the way across the strip switches to the payments list, which hides
        // lay1.
        touch(strip, strip.getWidth() / 4f);
        until(() -> rows(list, R.id.data_recycler2) > 0);
        assertEquals(View.GONE, list.findViewById(R.id.lay1).getVisibility());
        assertEquals(1, rows(list, R.id.data_recycler2));
    }

    /**
     * A down event, then an up event 50 ms later at the same point, makes a tap that the strip's
     * own touch handling reads.
     */
    static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void withNothingStoredNothingIsListed() throws Exception {
        ShopList list = Robolectric.buildActivity(ShopList.class).setup().get();
        until(() -> text(list, R.id.data_status).length() > 0);
        assertEquals("موردی ثبت نشده است", text(list, R.id.data_status));
    }

    @Test
    public void withNoServerBothListsOfferRetry() throws Exception {
        stopServer();
        ShopList list = Robolectric.buildActivity(ShopList.class).setup().get();
        until(() -> text(list, R.id.data_status).length() > 0);
        assertEquals("خطای اتصال به سرور اطلاعات ، تلاش دوباره لمس کنید", text(list, R.id.data_status));

        View strip = list.findViewById(R.id.nts);
        touch(strip, strip.getWidth() / 4f);
        until(() -> text(list, R.id.data_status2).length() > 0);
        assertEquals("خطای اتصال به سرور اطلاعات ، تلاش دوباره لمس کنید", text(list, R.id.data_status2));
    }

    @Test
    public void trackingAnswersKnownAndUnknownCodesAndRefusesAnEmptyOne() throws Exception {
        order(form(), "09123456789", "my_page");
        ShopList list = Robolectric.buildActivity(ShopList.class).setup().get();
        EditText code = list.findViewById(R.id.code);

        code.setText("1");
        list.findViewById(R.id.check).performClick();
        SweetAlertDialog known = alert();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, known.getAlerType());
        // The success text joins the order id, product title, link and state; the order is unpaid
        // because the gateway was not set to pay.
        assertEquals("سفارش 1 (۱۰۰۰ فالوور ایرانی) برای my_page : پرداخت نشده", known.getContentText());
        press(known, cn.pedant.SweetAlert.R.id.confirm_button);

        code.setText("7");
        list.findViewById(R.id.check).performClick();
        // Waiting for a different dialog object keeps alert() from returning the one just
        // dismissed.
        until(() -> dialog() != known);
        SweetAlertDialog unknown = alert();
        assertEquals(SweetAlertDialog.WARNING_TYPE, unknown.getAlerType());
        assertEquals("سفارشی با این کد یافت نشد", unknown.getContentText());

        code.setText("");
        list.findViewById(R.id.check).performClick();
        // An empty code only shows a toast: the latest dialog is still the unknown-code one, so no
        // request was made.
        assertEquals("کد وارده را بررسی کنید", toast());
        assertEquals(unknown, ShadowDialog.getLatestDialog());
    }
}
