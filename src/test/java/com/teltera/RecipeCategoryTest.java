/*
 * Robolectric tests of RecipeActivity, whose tabs come from the server's recipe categories, each
 * with a RecipeCategoryFragment page holding a GridView. secondStarter adds a recipe through
 * UserFunction and approves it on the server before the screen starts, so the first tab holds two
 * recipes. names joins the grid's bound names, and search and sort drive the menu's SearchView and
 * RecipeFilterDialog. The tests check search, sort, Clear, the extras sent to
 * RecipeDetailActivity, and what happens when the server is stopped or the device is offline.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.GridView;

import com.teltera.dialog.RecipeFilterDialog;
import com.teltera.fragment.RecipeCategoryFragment;
import com.teltera.netUtils.UserFunction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RecipeCategoryTest extends AppTest {

    /** Adds "Aloo Tikki" to Asha's Starters and has the shop approve it, so that tab holds two recipes. */
    private void secondStarter() {
        // The recipe is added and then approved before any screen starts, since the tabs read the
        // server only when the activity is created.
        new UserFunction().AddRecipe("1", "Aloo Tikki", "1", "Easy", "10", "15", "Potato&58952", "Shape and fry.");
        server.approveRecipe(503);
    }

    static GridView page(RecipeActivity activity, int index) {
        // Pages are taken by their order in the fragment manager, not by a category id.
        return (GridView) fragments(activity, RecipeCategoryFragment.class).get(index).getView();
    }

    /** The recipe names as the grid's rows show them, in order. */
    static String names(GridView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each name is followed by ';', so an empty grid gives "" and two rows give "A;B;".
            out.append(text(grid.getAdapter().getView(i, null, grid), R.id.tv_product_name)).append(';');
        }
        return out.toString();
    }

    private void search(RecipeActivity activity, String query) {
        MenuItem item = menu(activity).findItem(R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        settleFilters();
    }

    private void sort(RecipeActivity activity, int radio) {
        // The filter menu action opens RecipeFilterDialog; a radio of 0 presses Apply without
        // choosing anything.
        menu(activity).performIdentifierAction(R.id.filter, 0);
        settle();
        RecipeFilterDialog dialog = fragments(activity, RecipeFilterDialog.class).get(0);
        if (radio != 0) dialog.getView().findViewById(radio).performClick();
        dialog.getView().findViewById(R.id.btn_apply_filter).performClick();
        settle();
    }

    @Test
    public void tabsFromTheServerSearchSortAndOpenARecipe() {
        secondStarter();
        RecipeActivity activity = start(RecipeActivity.class, null);
        String screen = screenText(activity.getWindow().getDecorView());
        // The Main Course tab has no recipes, so its page shows "No Recipe Found".
        assertTrue(screen, screen.contains("Starters") && screen.contains("Main Course") && screen.contains("No Recipe Found"));
        GridView starters = page(activity, 0);
        assertEquals("Paneer Tikka;Aloo Tikki;", names(starters));

        search(activity, "aloo");
        assertEquals("Aloo Tikki;", names(starters));
        search(activity, "");
        sort(activity, R.id.rb_name_asc);
        assertEquals("Aloo Tikki;Paneer Tikka;", names(starters));

        // After the A-Z sort, position 1 is Paneer Tikka, and its id, name, rate, category id and
        // material strings travel as intent extras.
        starters.performItemClick(null, 1, 1);
        Intent detail = nextStarted(activity);
        assertEquals(RecipeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(501, detail.getIntExtra("id", 0));
        assertEquals("Paneer Tikka", detail.getStringExtra("name"));
        assertEquals("0", detail.getStringExtra("rate"));
        assertEquals(1, detail.getIntExtra("cid", 0));
        assertEquals("Paneer&5895200 g", detail.getStringArrayExtra("material")[0]);
    }

    @Test
    public void searchIgnoresCaseAndSortsFollowTheDialogsChoice() {
        secondStarter();
        RecipeActivity activity = start(RecipeActivity.class, null);
        GridView starters = page(activity, 0);
        // "TIKKZ" matches nothing, while "TIKK" in capitals matches both names, so the search
        // ignores case.
        search(activity, "TIKKZ");
        assertEquals("", names(starters));
        search(activity, "TIKK");
        assertEquals("Paneer Tikka;Aloo Tikki;", names(starters));
        search(activity, "biryani");
        assertEquals("", names(starters));
        search(activity, "");
        assertEquals("Paneer Tikka;Aloo Tikki;", names(starters));

        sort(activity, R.id.rb_name_asc);
        // A later sort replaces the earlier one: Z-A after A-Z puts Paneer Tikka first.
        sort(activity, R.id.rb_name_desc);
        assertEquals("Paneer Tikka;Aloo Tikki;", names(starters));
        sort(activity, R.id.rb_name_asc);
        assertEquals("Aloo Tikki;Paneer Tikka;", names(starters));

        menu(activity).performIdentifierAction(R.id.filter, 0);
        settle();
        fragments(activity, RecipeFilterDialog.class).get(0).getView().findViewById(R.id.btn_filter_clear).performClick();
        settle();
        // After Clear, page 0 is looked up again, and it shows the server's order.
        assertEquals("Paneer Tikka;Aloo Tikki;", names(page(activity, 0)));
    }

    @Test
    public void withoutAServerOrOfflineNoTabsAreBuilt() {
        // With the server stopped, the screen shows the error toast and builds no tab adapter.
        server.stop();
        RecipeActivity down = start(RecipeActivity.class, null);
        assertEquals("Error 404", lastToast());
        assertNull(down.tab_category.getAdapter());

        // With no active network, a dialog is shown and no tabs are built either.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecipeActivity offline = start(RecipeActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(offline.tab_category.getAdapter());
    }
}
