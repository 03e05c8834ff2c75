/*
 * Robolectric tests that place a real order through UserFunction and then drive the order history
 * list and the order detail screen, both backed by the server the base class runs. placeOrder
 * fills a cart, reads the verification code back from the server log and confirms the order,
 * returning the cart id that the screens take as their "cid" extra. The tests open the cancel
 * controls, submit reasons through cancelWith, and check the toasts, statuses and button
 * visibility that follow. Every test logs in first, because the orders belong to the logged-in
 * user.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltera.dialog.CancelSingleorderDialog;
import com.teltera.dialog.CancelorderDialog;
import com.teltera.dialog.CustomResionBottomSheetDialog;
import com.teltera.fragment.CartDetailActivity;
import com.teltera.fragment.OrderHistory;
import com.teltera.netUtils.UserFunction;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTest {

    /** Places an order for Asha (logged in) through the calls checkout sends; price rows are pid, priceid pairs. */
    private String placeOrder(String... rows) throws JSONException {
        UserFunction uf = new UserFunction();
        // Rows are read two at a time, so an odd count fails with an index error on rows[i + 1];
        // ("11", "111", "12", "121") adds product 11 at price 11 1 and product 12 at price 121.
        for (int i = 0; i < rows.length; i += 2) uf.addToCart(rows[i], "1", "1", rows[i + 1]);
        // The numeric cart_id is turned into a String by concatenation, because the order calls
        // and the intent extra all take it as text.
        String cid = "" + uf.getCart("1").getJSONObject("result").getInt("cart_id");
        uf.place_order_part_1("1", cid, "Asha Patel", "asha@example.com", "9876543210", "380009",
                "12 Swastik Society, near the Municipal Market, off C G Road", "Navrangpura", "Ahmedabad", "Gujarat", "India", "");
        // The code to verify is the last word of the newest server log entry, so nothing may log
        // between place_order_part_1 and this read.
        String line = server.log().get(server.log().size() - 1);
        uf.Verifycartcode("1", "9876543210", line.substring(line.lastIndexOf(' ') + 1), cid);
        // The order must be acknowledged with ack 1 here, or the helper fails before any screen is
        // started.
        assertEquals(1, uf.place_order_part_2("1", cid).getInt("ack"));
        return cid;
    }

    /**
     * populateItems makes the ListView build its child rows, so getChildAt returns views; it is
     * called again after a cancel so the rows are rebound with the new status.
     */
    private ListView orders(OrderHistory history) {
        ListView list = history.findViewById(R.id.lv_order_history);
        shadowOf(list).populateItems();
        return list;
    }

    /** Types a reason into the shown cancel dialog (of either kind) and submits it; returns the reason field. */
    private TextView cancelWith(FragmentActivity host, Class<? extends android.support.v4.app.DialogFragment> type, String reason) {
        // Both cancel dialog classes use the same field and button ids, which lets one helper
        // serve either; it always takes the first shown fragment of the type.
        View dialog = fragments(host, type).get(0).getView();
        TextView field = dialog.findViewById(R.id.dialog_order_resion);
        field.setText(reason);
        dialog.findViewById(R.id.dialog_order_submit).performClick();
        settle();
        return field;
    }

    private CartDetailActivity detail(String cid) {
        // The detail screen finds its order only through the "cid" extra.
        return start(CartDetailActivity.class, new Intent().putExtra("cid", cid));
    }

    private static View item(CartDetailActivity detail, int position) {
        // getChildAt counts laid-out rows, so the position is taken from the first row the
        // RecyclerView has drawn.
        return ((RecyclerView) detail.findViewById(R.id.rv_shopping_cat_container)).getChildAt(position);
    }

    @Test
    public void orderHistoryListsThePlacedOrderOpensItAndCancelsItWithAReason() throws JSONException {
        logIn("asha@example.com", "asha1234");
        String cid = placeOrder("11", "111", "12", "121");
        // The "activity_type" value of "1" is the one every history test starts with.
        OrderHistory history = start(OrderHistory.class, new Intent().putExtra("activity_type", "1"));
        ListView list = orders(history);
        String row = screenText(list.getChildAt(0));
        assertTrue(row, row.contains("Order #" + cid) && row.contains("Placed") && row.contains("₹ 195.0"));

        // Tapping the row must start CartDetailActivity with the same cart id that placeOrder
        // returned.
        shadowOf(list).performItemClick(0);
        Intent open = nextStarted(history);
        assertEquals(CartDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(cid, open.getExtras().getString("cid"));

        list.getChildAt(0).findViewById(R.id.order_history_cancel).performClick();
        settle();
        // "too late" has 8 characters, below the 10 the dialog asks for, so an error is set and
        // the dialog stays open.
        TextView reason = cancelWith(history, CancelorderDialog.class, "too late");
        assertEquals("Please Enter Minimum 10 Character", reason.getError().toString());
        assertEquals(1, fragments(history, CancelorderDialog.class).size());

        cancelWith(history, CancelorderDialog.class, "Ordered by mistake");
        assertEquals("Order cancelled", lastToast());
        list = orders(history);
        assertTrue(screenText(list.getChildAt(0)).contains("Cancelled"));
        // Once an order is cancelled, its row hides the cancel button completely instead of just
        // disabling it.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.order_history_cancel).getVisibility());
    }

    @Test
    public void orderDetailShowsItemsAndTotalsAndCancelsOneItemWhoseReasonTheSheetShows() throws JSONException {
        logIn("asha@example.com", "asha1234");
        String cid = placeOrder("21", "211", "22", "221");
        CartDetailActivity detail = detail(cid);
        String screen = screenText(detail.getWindow().getDecorView());
        assertTrue(screen, screen.contains("#ORDER" + cid) && screen.contains("Placed") && screen.contains("Masala Peanuts")
                && screen.contains("Khakhra") && screen.contains("₹140.0") && screen.contains("₹180.0"));

        // The second row is cancelled; the positive button of the confirm AlertDialog has to be
        // pressed before the reason dialog appears.
        item(detail, 1).findViewById(R.id.list_order_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // "stale" has 5 characters, so the error is set and the single-item dialog stays open for
        // a second try.
        assertEquals("Please Enter Minimum 10 Character",
                cancelWith(detail, CancelSingleorderDialog.class, "stale").getError().toString());
        cancelWith(detail, CancelSingleorderDialog.class, "Found it cheaper elsewhere");
        assertEquals("Item cancelled", lastToast());
        // A successful item cancel finishes the detail screen, so it is started again to see the
        // result.
        assertTrue(detail.isFinishing());

        detail = detail(cid);
        // After the cancel, the row left in the order shows a subtotal of ₹60.0 and a grand total
        // of ₹100.0.
        assertEquals("₹60.0 ₹100.0", text(item(detail, 0), R.id.cart_detail_subtotal) + " " + text(item(detail, 0), R.id.cart_detail_grand));
        assertEquals(View.VISIBLE, item(detail, 0).findViewById(R.id.list_order_delete).getVisibility());
        View cancelled = item(detail, 1);
        // A cancelled item keeps its space (INVISIBLE, not GONE), while the live item above keeps
        // its delete button.
        assertEquals(View.INVISIBLE, cancelled.findViewById(R.id.list_order_delete).getVisibility());
        assertEquals("Cancelled", text(cancelled, R.id.cart_detail_reson));
        // Tapping the cancelled item's info area opens a bottom sheet that shows the reason stored
        // by the cancel.
        cancelled.findViewById(R.id.main_single_cart_item_info_linear).performClick();
        settle();
        String sheet = screenText(fragments(detail, CustomResionBottomSheetDialog.class).get(0).getView());
        assertTrue(sheet, sheet.contains("Found it cheaper elsewhere"));
    }

    @Test
    public void turningTheScreenWhileACancelRunsKeepsTheAppRunning() throws JSONException {
        logIn("asha@example.com", "asha1234");
        String cid = placeOrder("21", "211", "22", "221");
        // setup() runs create, start and resume, which the later recreate() needs.
        ActivityController<CartDetailActivity> screen = Robolectric.buildActivity(CartDetailActivity.class,
                new Intent().putExtra("cid", cid)).setup();
        settle();
        item(screen.get(), 1).findViewById(R.id.list_order_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        View dialog = fragments(screen.get(), CancelSingleorderDialog.class).get(0).getView();
        ((TextView) dialog.findViewById(R.id.dialog_order_resion)).setText("Found it cheaper elsewhere");
        dialog.findViewById(R.id.dialog_order_submit).performClick();
        // recreate() runs after the submit but before settle(), so the cancel reply comes back to
        // a new activity instance; the toast and the status must still show up there.
        screen.recreate();
        settle();
        assertEquals("Item cancelled", lastToast());
        assertEquals("Cancelled", text(item(screen.get(), 1), R.id.cart_detail_reson));

        ActivityController<OrderHistory> history = Robolectric.buildActivity(OrderHistory.class,
                new Intent().putExtra("activity_type", "1")).setup();
        settle();
        orders(history.get()).getChildAt(0).findViewById(R.id.order_history_cancel).performClick();
        settle();
        dialog = fragments(history.get(), CancelorderDialog.class).get(0).getView();
        ((TextView) dialog.findViewById(R.id.dialog_order_resion)).setText("Ordered by mistake");
        dialog.findViewById(R.id.dialog_order_submit).performClick();
        // The same timing is used for a whole-order cancel: the history screen is recreated while
        // the request is pending.
        history.recreate();
        settle();
        assertEquals("Order cancelled", lastToast());
    }

    @Test
    public void aCancelledOrdersNoteOpensFromItsHeaderAndItsItemsCannotBeCancelled() throws JSONException {
        logIn("asha@example.com", "asha1234");
        String cid = placeOrder("13", "131");
        // The order is cancelled directly through UserFunction rather than the UI, so only the
        // detail screen's display of that state is under test.
        new UserFunction().Cancleorder("1", cid, "Ordered by mistake");
        CartDetailActivity detail = detail(cid);
        assertEquals("Cancelled", text(item(detail, 0), R.id.cart_detail_status));
        assertEquals(View.INVISIBLE, item(detail, 0).findViewById(R.id.list_order_delete).getVisibility());
        // For a cancelled order, the reason opens from the header's info view, and the item's
        // delete button stays invisible.
        item(detail, 0).findViewById(R.id.cart_detail_info).performClick();
        settle();
        String sheet = screenText(fragments(detail, CustomResionBottomSheetDialog.class).get(0).getView());
        assertTrue(sheet, sheet.contains("Ordered by mistake"));
    }
}
