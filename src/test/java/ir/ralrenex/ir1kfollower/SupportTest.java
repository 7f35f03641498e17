/*
 * Tests the Support screen's contact form and its sent-messages tab against the test server. send
 * fills the three fields, confirms, and waits for the dialog that replaces the confirmation.
 * support reaches the screen through the home screen's button, and sent switches to the first tab
 * and waits for its list to load. The cases check what a send keeps in Hawk under pm_data, what
 * the server stores, and the texts shown for an empty form, an empty list and a stopped server.
 */
package ir.ralrenex.ir1kfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SupportTest extends AppTest {

    /** Fills the form and confirms sending, as the buyer does. */
    static void send(Support support, String title, String content) throws InterruptedException {
        ((EditText) support.findViewById(R.id.contact_title)).setText(title);
        ((EditText) support.findViewById(R.id.contact_content)).setText(content);
        ((EditText) support.findViewById(R.id.contact_mobile)).setText("+98 912 345 6789");
        // The click must first raise a confirmation dialog; nothing is sent until its confirm
        // button is pressed.
        support.findViewById(R.id.contact_go).performClick();
        SweetAlertDialog confirm = alert();
        assertEquals("پیام ارسال شود؟", confirm.getContentText());
        press(confirm, cn.pedant.SweetAlert.R.id.confirm_button);
        // Waiting for dialog() to change before calling alert() makes the result dialog the one
        // callers read; without it, their checks on dialog() could still see the confirmation
        // question.
        until(() -> dialog() != confirm);
        alert();
    }

    static Support support() throws InterruptedException {
        // Going through the home screen's button means tests that use this also cover the way from
        // Main to Support.
        home().findViewById(R.id.main_support).performClick();
        return follow(Support.class);
    }

    /** Selects the sent messages' tab and waits for its answer. */
    static void sent(Support support) throws InterruptedException {
        ((NavigationTabStrip) support.findViewById(R.id.nts)).setTabIndex(0, false);
        // Tab 0 holds the sent messages: the helper waits until that layout is shown and its
        // loader is gone, and the other tab's layout must then be hidden.
        until(() -> support.findViewById(R.id.support_lay_2).isShown());
        until(() -> support.findViewById(R.id.support_load).getVisibility() == View.GONE);
        assertEquals(View.GONE, support.findViewById(R.id.support_lay_1).getVisibility());
    }

    @Test
    public void aSentMessageIsStoredAndItsIdKept() throws Exception {
        Support support = support();
        send(support, "سوال", "سفارش من کی شروع میشود؟");
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog().getAlerType());
        // pm_data keeps sent ids as a comma-ended list; with nothing stored before, the new id 2
        // gives "2,".
        assertEquals("2,", Hawk.get("pm_data"));
        // The stored list is passed back to the server in the same format, to confirm that the
        // message, title and mobile included, was really kept there.
        JSONObject stored = api("do=pm_get&data=2,").getJSONArray("data").getJSONObject(0);
        assertEquals("سوال", stored.getString("title"));
        assertEquals("+98 912 345 6789", stored.getString("mobile"));
    }

    @Test
    public void theSentTabListsTheMessagesWithTheirDatesAndReplies() throws Exception {
        // One stored id plus two sends gives three entries, hence the wait for three rows; the
        // checks on row 0 require the server's message 1 to carry that date and reply.
        Hawk.put("pm_data", "1,");
        Support support = support();
        send(support, "پیام اول", "متن اول");
        send(support, "پیام دوم", "متن دوم");
        sent(support);
        RecyclerView list = support.findViewById(R.id.support_list);
        until(() -> list.getChildCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("1405/09/01-10:30", ((TextView) first.itemView.findViewById(R.id.item_date)).getText().toString());
        assertEquals("پاسخ پشتیبانی : سفارش شما شروع شده و تا فردا کامل میشود", ((TextView) first.itemView.findViewById(R.id.item_reply)).getText().toString());
        View reply = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_reply);
        // A message with no reply hides the reply line instead of showing it empty.
        assertEquals(View.GONE, reply.getVisibility());
    }

    @Test
    public void aRefusedOrUnsentMessageShowsWhyWithRetry() throws Exception {
        Support support = Robolectric.buildActivity(Support.class).setup().get();
        // An empty text is refused before anything is sent: the dialog says a title and text are
        // required and offers a retry.
        send(support, "سوال", "");
        assertEquals("عنوان و متن پیام الزامی است", dialog().getContentText());
        assertEquals("تلاش دوباره", dialog().getConfirmText());

        stopServer();
        send(support, "سوال", "متن");
        assertEquals("خطا در اتصال به سرور", dialog().getContentText());
        assertEquals("تلاش دوباره", dialog().getConfirmText());
        // Neither the refused message nor the unsent one may add an id to pm_data.
        assertFalse(Hawk.contains("pm_data"));
    }

    @Test
    public void withNoMessagesOrNoServerTheSentTabSaysSo() throws Exception {
        Support support = Robolectric.buildActivity(Support.class).setup().get();
        sent(support);
        // No ids are stored in this case, so the tab reports that nothing was recorded.
        assertEquals("موردی ثبت نشده", text(support, R.id.support_text));

        stopServer();
        ((NavigationTabStrip) support.findViewById(R.id.nts)).setTabIndex(1, false);
        sent(support);
        assertEquals("خطا در برقراری ارتباط", text(support, R.id.support_text));
    }
}
