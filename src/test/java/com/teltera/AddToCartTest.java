/*
 * Tests adding a product to the cart through the pack-choice dialog from three places: the home
 * list, the category grid and the product detail screen. Helpers read the dialog's price rows as
 * text, tap a row and submit. serverCart reads the cart back from the test server through
 * UserFunction.getCart, so assertions check what was stored as well as the badge and
 * GlobalElements.cart_item_count. The last test covers refusals: no login, a user id the server
 * rejects, and no network.
 */
package com.teltera;

import static com.teltera.ProductCategoryTest.badgeShown;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.teltera.dialog.AddtocartDialog;
import com.teltera.fragment.CategoryFragment;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddToCartTest extends AppTest {

    /**
     * The first RecyclerView under the main pager is taken as the home list. The position must
     * belong to a laid-out row, or findViewHolderForAdapterPosition gives null.
     */
    static View homeRow(MainActivity home, int position) {
        RecyclerView list = descendant(home.findViewById(R.id.pager_main), RecyclerView.class);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The dialog is the first AddtocartDialog fragment added. populateItems makes the ListView
     * create its rows, so getChildAt returns them.
     */
    static ListView priceRows(FragmentActivity screen) {
        ListView rows = (ListView) fragments(screen, AddtocartDialog.class).get(0).getView().findViewById(R.id.dialog_addtocart_spin);
        shadowOf(rows).populateItems();
        return rows;
    }

    /** The dialog's price rows as shown: pack, price, and the MRP when it is shown. */
    static List<String> shownRows(FragmentActivity screen) {
        ListView rows = priceRows(screen);
        List<String> shown = new ArrayList<>();
        // Each row's visible texts are joined with spaces. Pack, price and MRP give "100g ₹45
        // ₹50"; when the MRP is hidden it drops out, giving "100g ₹150".
        for (int i = 0; i < rows.getChildCount(); i++) shown.add(screenText(rows.getChildAt(i)).trim().replace('\n', ' '));
        return shown;
    }

    /** Taps the price row (or leaves the first one chosen, for -1), then "Add to cart". */
    private void add(FragmentActivity screen, int row) {
        // Settles first so the dialog's fragment has been added and its price list filled before
        // it is read.
        settle();
        ListView rows = priceRows(screen);
        // -1 taps no row, leaving whatever row the dialog chose itself.
        if (row >= 0) rows.performItemClick(rows.getChildAt(row), row, row);
        fragments(screen, AddtocartDialog.class).get(0).getView().findViewById(R.id.dialog_addtocart_submit).performClick();
        // The add request runs as background work; settle() lets it finish and the dialog close.
        settle();
    }

    /** "pack of product" for each line of the user's cart on the server. */
    static List<String> serverCart(String uid) throws Exception {
        List<String> lines = new ArrayList<>();
        JSONObject json = new UserFunction().getCart(uid);
        if (json.getInt("ack") != 1) return lines;
        JSONArray items = json.getJSONObject("result").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject p = items.getJSONObject(i).getJSONObject("product_detail");
            lines.add(p.getString("weight") + " " + p.getString("name"));
        }
        return lines;
    }

    @Test
    public void theChosenPackGoesToTheCartFromTheHomeListTheGridAndTheDetail() throws Exception {
        logIn("asha@example.com", "asha1234");
        MainActivity home = start(MainActivity.class, null);
        // GlobalElements was reset before the test, so the count starts at 0 and no badge shows.
        assertFalse(badgeShown(home));
        homeRow(home, 0).findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        assertEquals(asList("100g ₹45 ₹50", "200g ₹85 ₹95"), shownRows(home));
        // Row 1, the 200g pack, is chosen; the server cart later holds 200g Turmeric Powder. Each
        // add raises cart_item_count by one.
        add(home, 1);
        assertEquals("Item added to cart", lastToast());
        assertTrue(fragments(home, AddtocartDialog.class).isEmpty());
        assertEquals(1, GlobalElements.cart_item_count);
        assertTrue(badgeShown(home));

        CategoryFragment screen = start(CategoryFragment.class, null);
        ProductCategoryTest.row(screen, 1, 1).findViewById(R.id.btn_add_to_cart).performClick();
        // Pack row 0 of this product is its 200g pack, as the server cart shows.
        add(screen, 0);
        assertEquals(2, GlobalElements.cart_item_count);
        assertTrue(badgeShown(screen));

        ProductCategoryTest.row(screen, 1, 2).findViewById(R.id.home_linear).performClick();
        // The detail screen is built from the intent that the row's click fired.
        ProductDescriptionActivity detail = start(ProductDescriptionActivity.class, nextStarted(screen));
        detail.findViewById(R.id.btn_add_to_cart).performClick();
        add(detail, 1);
        assertEquals(3, GlobalElements.cart_item_count);
        assertTrue(badgeShown(detail));
        // The assertion expects the server's lines in the order they were added.
        assertEquals(asList("200g Turmeric Powder", "200g Red Chilli Powder", "500g Garam Masala"),
                serverCart("1"));
    }

    @Test
    public void anUndiscountedProductShowsNoMrpAndTheFirstPackIsPreselected() throws Exception {
        logIn("asha@example.com", "asha1234");
        CategoryFragment screen = start(CategoryFragment.class, null);
        ProductCategoryTest.row(screen, 1, 2).findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        // Without a discount each row shows only its pack and price, and the MRP view is gone.
        assertEquals(asList("100g ₹150", "500g ₹650"), shownRows(screen));
        View dialog = fragments(screen, AddtocartDialog.class).get(0).getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_addtocart_mrp).getVisibility());
        // No row is tapped, yet the 100g pack is added, so the dialog selects its first row when
        // it opens.
        add(screen, -1);
        assertEquals(asList("100g Garam Masala"), serverCart("1"));
    }

    @Test
    public void loggedOutRefusedOrOfflineNothingIsAddedAndTheBadgeStays() throws Exception {
        MainActivity home = start(MainActivity.class, null);
        homeRow(home, 0).findViewById(R.id.btn_add_to_cart).performClick();
        // Logged out, the click stops at a toast and no dialog opens.
        assertEquals("Please Login to add product into cart!!!", lastToast());
        assertTrue(fragments(home, AddtocartDialog.class).isEmpty());

        logIn("asha@example.com", "asha1234");
        home = start(MainActivity.class, null);
        // A stored u_id the server does not know makes the add fail with the server's message. The
        // dialog still closes, and neither the count nor the badge changes.
        new MyPreferences(home).SetPreferences("u_id", "99");
        homeRow(home, 0).findViewById(R.id.btn_add_to_cart).performClick();
        add(home, 0);
        assertEquals("Please login first", lastToast());
        assertTrue(fragments(home, AddtocartDialog.class).isEmpty());
        assertEquals(0, GlobalElements.cart_item_count);
        assertFalse(badgeShown(home));

        // With the real id restored, the next refusal can only come from the network check.
        new MyPreferences(home).SetPreferences("u_id", "1");
        homeRow(home, 0).findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        // The network is taken away after the dialog has opened, so the check happens on submit. A
        // "No Internet Connection" dialog shows, and nothing reaches the server.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        add(home, 0);
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No Internet Connection"));
        assertEquals(asList(), serverCart("1"));
        assertEquals(0, GlobalElements.cart_item_count);
    }
}
