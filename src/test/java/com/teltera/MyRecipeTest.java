/*
 * Tests for MyRecipeActivity, which shows a logged-in user's recipes as one
 * MyRecipeCategoryFragment page per category tab, each page's view being a GridView. page gets a
 * fragment's grid by index. row asks the adapter for a fresh view with no recycled view, so rows
 * can be read and clicked without a layout pass. The tests check row text, the add, edit and
 * detail intents, the empty-category placeholder, and the logged-out and server-down states.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.teltera.fragment.MyRecipeCategoryFragment;
import com.teltera.netUtils.UserFunction;

import org.junit.Test;

public class MyRecipeTest extends AppTest {

    static GridView page(MyRecipeActivity activity, int index) {
        return (GridView) fragments(activity, MyRecipeCategoryFragment.class).get(index).getView();
    }

    static View row(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void myRecipesShowByCategoryWithStatusAndOpenAddEditAndDetail() {
        logIn("asha@example.com", "asha1234");
        MyRecipeActivity mine = start(MyRecipeActivity.class, null);
        // Tab titles come in category order: Starters first, then Main Course.
        assertTrue(screenText(mine.getWindow().getDecorView()).contains("Starters\nMain Course\n"));
        // A row shows its approval status, then the name and the time.
        assertEquals("Approved\nPaneer Tikka\n20min\n", screenText(row(page(mine, 0), 0)));
        assertEquals("Waiting for approval\nDal Tadka\n10min\n", screenText(row(page(mine, 1), 0)));

        mine.findViewById(R.id.f_btn).performClick();
        Intent add = nextStarted(mine);
        assertEquals(AddRecipeActivity.class.getName(), add.getComponent().getClassName());
        // The add button starts AddRecipeActivity with type 0; editing uses type 1.
        assertEquals(0, add.getIntExtra("type", -1));

        // Waiting and approved rows use different edit buttons (single_recip_update and
        // single_recip_update_1), and each one sets GlobalElements.recipe to its row's recipe
        // before starting the editor.
        row(page(mine, 1), 0).findViewById(R.id.single_recip_update).performClick();
        assertEquals(1, nextStarted(mine).getIntExtra("type", -1));
        assertEquals("Dal Tadka", GlobalElements.recipe.getR_name());
        row(page(mine, 0), 0).findViewById(R.id.single_recip_update_1).performClick();
        assertEquals(1, nextStarted(mine).getIntExtra("type", -1));
        assertEquals("Paneer Tikka", GlobalElements.recipe.getR_name());

        page(mine, 0).performItemClick(null, 0, 0);
        Intent detail = nextStarted(mine);
        // Tapping the approved row opens the detail screen with id 501, rate "0" and the
        // preparation steps.
        assertEquals(501, detail.getIntExtra("id", 0));
        assertEquals("0", detail.getStringExtra("rate"));
        assertTrue(detail.hasExtra("preparation_steps"));
        RecipeDetailActivity shown = start(RecipeDetailActivity.class, detail);
        assertTrue(screenText(shown.findViewById(R.id.product_detail_nested)).startsWith("Paneer Tikka\nStarters\n"));
    }

    @Test
    public void aTapOnAnEmptyCategorysPlaceholderOpensNothing() {
        logIn("asha@example.com", "asha1234");
        new UserFunction().DeleteRecipe("502");
        MyRecipeActivity mine = start(MyRecipeActivity.class, null);
        // With recipe 502 deleted, the Main Course page shows only the placeholder row.
        assertEquals("No Recipe Found\n", screenText(row(page(mine, 1), 0)));
        page(mine, 1).performItemClick(null, 0, 0);
        // The placeholder sits at position 0 like a real recipe, but tapping it starts nothing.
        assertNull(nextStarted(mine));
    }

    @Test
    public void loggedOutOrWithoutAServerNothingIsListedAndAddAsksForALogin() {
        MyRecipeActivity loggedOut = start(MyRecipeActivity.class, null);
        assertEquals("No Recipe Category Found!!", lastToast());
        // With no categories, no adapter is set on the tab strip, and a toast reports the empty
        // result.
        assertNull(loggedOut.tab_category.getAdapter());
        loggedOut.findViewById(R.id.f_btn).performClick();
        assertEquals(Login.class.getName(), nextStarted(loggedOut).getComponent().getClassName());

        logIn("asha@example.com", "asha1234");
        // Once the test server is stopped, the request fails and its error appears as the "Error
        // 404" toast.
        server.stop();
        MyRecipeActivity down = start(MyRecipeActivity.class, null);
        assertEquals("Error 404", lastToast());
        assertNull(down.tab_category.getAdapter());
    }
}
