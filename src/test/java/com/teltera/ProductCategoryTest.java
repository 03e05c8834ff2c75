/*
 * Robolectric tests of the category screen, where each category is a tab whose DCategoryFragment
 * page holds a GridView of products. The static helpers find a page by its ARG_PAGE argument, bind
 * rows through the adapter and flatten them to text; ProductDetailTest reuses grid and row to open
 * products. search types into the menu SearchView, and filter drives FilterDialog's radio buttons
 * or its Clear button, each followed by settleFilters. The tests check search and sort across
 * every page, the favourite mark, an empty page, the cart badge, and the behaviour when logged out
 * or offline.
 */
package com.teltera;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.teltera.adapter.DCategoryFragment;
import com.teltera.dialog.AddtocartDialog;
import com.teltera.dialog.FilterDialog;
import com.teltera.fragment.CategoryFragment;
import com.teltera.fragment.ShoppingCartActivity;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.Product;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProductCategoryTest extends AppTest {

    static GridView grid(CategoryFragment screen, int categoryId) {
        // Pages are matched by their ARG_PAGE argument, which holds the category id, not by tab
        // position; if no page matches, an AssertionError is thrown.
        for (DCategoryFragment page : fragments(screen, DCategoryFragment.class)) {
            if (page.getArguments().getInt("ARG_PAGE") == categoryId) return (GridView) page.getView();
        }
        throw new AssertionError("no page for category " + categoryId);
    }

    /** The grid row at a position of a category's page, as the adapter binds it. */
    static View row(CategoryFragment screen, int categoryId, int position) {
        GridView grid = grid(screen, categoryId);
        // A null convertView makes the adapter inflate and bind a new row on every call, so the
        // result always reflects the current filtered data, and binding runs each time it is
        // called.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Each row of a category's page as one line: name, weight, price to pay, struck price. */
    static List<String> rows(CategoryFragment screen, int categoryId) {
        List<String> rows = new ArrayList<>();
        // The grid and its count are looked up again on each pass, so the loop follows the adapter
        // as it stands at that moment.
        for (int i = 0; i < grid(screen, categoryId).getAdapter().getCount(); i++) {
            // The button label is removed and newlines become spaces, so "Turmeric Powder\n100g\n₹
            // 45\n₹ 50\n" becomes "Turmeric Powder 100g ₹ 45 ₹ 50".
            rows.add(screenText(row(screen, categoryId, i)).replace("Add to cart\n", "").trim().replace('\n', ' '));
        }
        return rows;
    }

    static List<String> names(CategoryFragment screen, int categoryId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid(screen, categoryId).getAdapter().getCount(); i++) {
            names.add(text(row(screen, categoryId, i), R.id.tv_product_name));
        }
        return names;
    }

    /** Whether the menu's cart icon carries the red count badge (drawn when the count is not 0). */
    static boolean badgeShown(Activity screen) {
        Bitmap icon = ((BitmapDrawable) menu(screen).findItem(R.id.shopping_cart).getIcon()).getBitmap();
        for (int x = 0; x < icon.getWidth(); x++) {
            // Every pixel is compared with the exact colour 0xFFD32F2F, and the first match
            // returns true; an icon with no such pixel returns false only after a full scan.
            for (int y = 0; y < icon.getHeight(); y++) if (icon.getPixel(x, y) == 0xFFD32F2F) return true;
        }
        return false;
    }

    /** Whether a row of a category's page shows the filled favourite heart. */
    static boolean heart(CategoryFragment screen, int categoryId, int position) {
        return HomeTest.heart(row(screen, categoryId, position)) == R.drawable.ic_favourite_y;
    }

    /** Types the query into the menu's SearchView. */
    private void search(CategoryFragment screen, String query) {
        MenuItem item = menu(screen).findItem(R.id.search);
        // The action view is expanded before the query is set; setQuery with submit false depends
        // on the text-change listener, and settleFilters lets the filtering finish.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        settleFilters();
    }

    /** Opens the filter dialog, picks the sort by its label and applies it; "Clear" presses Clear. */
    private void filter(CategoryFragment screen, String label) {
        // The filter menu item opens FilterDialog, which must be settled before its view can be
        // looked up.
        shadowOf(screen).clickMenuItem(R.id.filter);
        settle();
        View dialog = fragments(screen, FilterDialog.class).get(0).getView();
        if (label.equals("Clear")) {
            dialog.findViewById(R.id.btn_filter_clear).performClick();
        } else {
            // Each sort radio is compared by its shown label; a label that matches none still
            // presses Apply, with no radio clicked.
            for (int id : new int[]{R.id.rb_name_asc, R.id.rb_name_desc, R.id.rb_price_LH, R.id.rb_price_HL}) {
                RadioButton button = (RadioButton) dialog.findViewById(id);
                if (button.getText().toString().equals(label)) button.performClick();
            }
            dialog.findViewById(R.id.btn_apply_filter).performClick();
        }
        settleFilters();
    }

    @Test
    public void categoriesShowAsTabsOfGridsThatSearchSortAndClear() {
        logIn("asha@example.com", "asha1234");
        // One cart item is added before the screen starts, so the count is 1 and the badge is
        // drawn.
        new UserFunction().addToCart("11", "1", "1", "111");
        CategoryFragment screen = start(CategoryFragment.class, null);

        assertEquals("Spices\nSnacks\n", screenText(screen.findViewById(R.id.tabs)));
        assertEquals(asList("Turmeric Powder 100g ₹ 45 ₹ 50", "Red Chilli Powder 200g ₹ 110 ₹ 125",
                "Garam Masala 100g ₹ 150 ₹ 150"), rows(screen, 1));
        assertEquals(asList("Masala Peanuts 250g ₹ 60 ₹ 70", "Khakhra 200g ₹ 80 ₹ 90"), rows(screen, 2));
        assertEquals(1, GlobalElements.cart_item_count);
        assertTrue(badgeShown(screen));

        search(screen, "masala");
        assertEquals(asList("Garam Masala 100g ₹ 150 ₹ 150"), rows(screen, 1));
        assertEquals(asList("Masala Peanuts 250g ₹ 60 ₹ 70"), rows(screen, 2));
        search(screen, "tur");
        assertEquals(asList(), names(screen, 2));
        // "t" keeps "Masala Peanuts" but drops "Khakhra", which has no t; "tur" leaves the Snacks
        // page empty.
        search(screen, "t");
        assertEquals(asList("Masala Peanuts"), names(screen, 2));
        // An empty query brings back every product on both pages.
        search(screen, "");
        assertEquals(3, rows(screen, 1).size());
        assertEquals(2, rows(screen, 2).size());

        filter(screen, "Name A-Z");
        assertEquals(asList("Garam Masala", "Red Chilli Powder", "Turmeric Powder"), names(screen, 1));
        assertEquals(asList("Khakhra", "Masala Peanuts"), names(screen, 2));
        // Clear brings back the server's own order, not the last sort.
        filter(screen, "Clear");
        assertEquals(asList("Turmeric Powder", "Red Chilli Powder", "Garam Masala"), names(screen, 1));
        assertEquals(asList("Masala Peanuts", "Khakhra"), names(screen, 2));
        shadowOf(screen).clickMenuItem(R.id.shopping_cart);
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void eachSortOrdersEveryPageAndTheSearchResult() {
        // Sorting needs no login.
        CategoryFragment screen = start(CategoryFragment.class, null);
        filter(screen, "Price Low to High");
        assertEquals(asList("Turmeric Powder", "Red Chilli Powder", "Garam Masala"), names(screen, 1));
        assertEquals(asList("Masala Peanuts", "Khakhra"), names(screen, 2));
        filter(screen, "Price High to Low");
        assertEquals(asList("Garam Masala", "Red Chilli Powder", "Turmeric Powder"), names(screen, 1));
        assertEquals(asList("Khakhra", "Masala Peanuts"), names(screen, 2));

        search(screen, "powder");
        // A sort applied during a search orders only the filtered rows: "powder" leaves two Spices
        // rows and no Snacks row.
        filter(screen, "Name Z-A");
        assertEquals(asList("Turmeric Powder", "Red Chilli Powder"), names(screen, 1));
        assertEquals(asList(), names(screen, 2));
    }

    @Test
    public void aFavouriteMarksTheTappedProductThoughOtherRowsBindAndStaysWhenTheSearchIsCleared() {
        logIn("asha@example.com", "asha1234");
        CategoryFragment screen = start(CategoryFragment.class, null);
        search(screen, "powder");
        row(screen, 1, 0).findViewById(R.id.iv_favorite).performClick();
        // Binding a second row after the tap checks that the heart stays with the product that was
        // tapped and does not follow row reuse.
        row(screen, 1, 1);
        settle();
        assertEquals(asList("Turmeric Powder", "Red Chilli Powder"), names(screen, 1));
        assertTrue(heart(screen, 1, 0));
        assertFalse(heart(screen, 1, 1));
        // Clearing the search rebuilds the full list, and the favourite still marks Turmeric
        // Powder only.
        search(screen, "");
        assertTrue(heart(screen, 1, 0));
        assertFalse(heart(screen, 1, 1));
    }

    @Test
    public void aPageWithNoProductsIsBuiltWhileASearchIsPending() {
        CategoryFragment screen = start(CategoryFragment.class, null);
        search(screen, "masala");
        Bundle args = new Bundle();
        args.putParcelableArrayList("products", new ArrayList<Product>());
        // The page gets category id 3 and an empty product list, and is added while the "masala"
        // search is active.
        args.putInt(DCategoryFragment.ARG_PAGE, 3);
        DCategoryFragment empty = new DCategoryFragment();
        empty.setArguments(args);
        // commitNow attaches the page at once, so its view exists before the next line reads it.
        screen.getSupportFragmentManager().beginTransaction().add(empty, null).commitNow();
        GridView grid = (GridView) empty.getView();
        // With no products, the adapter still returns a row at position 0, carrying the empty
        // message.
        assertEquals("No Product Found\n", screenText(grid.getAdapter().getView(0, null, grid)));
    }

    @Test
    public void loggedOutTheCartAndTheGridAskForALoginAndOfflineNothingLoads() {
        CategoryFragment screen = start(CategoryFragment.class, null);
        assertEquals(0, GlobalElements.cart_item_count);
        assertFalse(badgeShown(screen));
        shadowOf(screen).clickMenuItem(R.id.shopping_cart);
        assertEquals("Please login to see cart", lastToast());
        // The logged-out cart tap shows a toast and starts no activity.
        assertNull(nextStarted(screen));
        row(screen, 1, 0).findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("Please Login to add product into cart!!!", lastToast());
        assertTrue(fragments(screen, AddtocartDialog.class).isEmpty());
        row(screen, 1, 0).findViewById(R.id.iv_favorite).performClick();
        settle();
        assertEquals("Please Login to add this product into favourite list!!!", lastToast());

        // Clearing the active network makes the next screen see no connection.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CategoryFragment offline = start(CategoryFragment.class, null);
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No Internet Connection"));
        // Search and sort on the offline screen must not build the pager, whose adapter stays
        // null.
        search(offline, "masala");
        filter(offline, "Name A-Z");
        assertNull(((ViewPager) offline.findViewById(R.id.pager_category)).getAdapter());
    }
}
