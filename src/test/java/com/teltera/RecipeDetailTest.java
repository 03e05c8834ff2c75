/*
 * Drives the recipe detail screen under Robolectric and reaches it the way a user does: it starts
 * the recipe categories screen, clicks the first item of the first grid page, and builds the
 * detail activity from the intent that click started. One test logs in, checks the shown recipe,
 * toggles the favourite and submits a rating dialog, then reopens the recipe to see both kept.
 * Another stays logged out and expects each action to ask for a login. The last checks what the
 * categories grid sends when the recipe is reopened after going back.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.teltera.dialog.RatingDialog;
import com.teltera.fragment.ShoppingCartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RecipeDetailTest extends AppTest {

    /** Opens Paneer Tikka from the recipe categories' Starters grid. */
    private RecipeDetailActivity open(RecipeActivity categories) {
        // Passing a null view to performItemClick still fires the grid's item listener for
        // position 0. The detail screen is then built from the intent that listener started, so it
        // gets the same extras the app itself would pass.
        RecipeCategoryTest.page(categories, 0).performItemClick(null, 0, 0);
        return start(RecipeDetailActivity.class, nextStarted(categories));
    }

    /**
     * Reads which drawable resource the favourite button's image was created from, through its
     * Robolectric shadow, so tests can tell the outline icon from the filled one without comparing
     * pixels.
     */
    private static int favouriteIcon(RecipeDetailActivity detail) {
        return shadowOf(((ImageView) detail.findViewById(R.id.f_btn)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The steps share one test because each later check depends on the favourite and review made
     * earlier. The reopen at the end uses new screens, so what it shows cannot come from the first
     * detail screen's own view state.
     */
    @Test
    public void detailShowsTheRecipeAndKeepsAFavouriteAndAReview() {
        logIn("asha@example.com", "asha1234");
        RecipeDetailActivity detail = open(start(RecipeActivity.class, null));
        // With no reviews, the screen reports this by a toast. It is read right after opening so
        // that no later toast can replace it.
        assertEquals("No reviews yet", lastToast());
        String screen = screenText(detail.findViewById(R.id.product_detail_nested));
        // The screen text is compared as lines in layout order: name, category, review count in
        // brackets, difficulty, then each timing label with its value. Passing the text as the
        // message prints it whole on failure.
        assertTrue(screen, screen.startsWith("Paneer Tikka\nStarters\n(0)\nEasy\nPreparation\n20 min\nCooking\n15 min\n"));
        assertTrue(screen, screen.contains("Paneer\n200 g\nCurd\n2 tbsp\nRed Chilli Powder\n1 tsp\n"));
        assertTrue(screen, screen.contains("1. Mix curd and spices.\n2. Coat the paneer"));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.product_detail_view_pager)).getAdapter().getCount());
        assertEquals(R.drawable.ic_favorite_border_white_24dp, favouriteIcon(detail));

        // Logged in, a single click turns the outline icon into the filled one.
        detail.findViewById(R.id.f_btn).performClick();
        settle();
        assertEquals(R.drawable.ic_favourite_n, favouriteIcon(detail));

        detail.findViewById(R.id.iv_recipe_review).performClick();
        settle();
        // The review click adds a RatingDialog fragment. The first one found is given four stars
        // and a text, then submitted.
        RatingDialog rating = fragments(detail, RatingDialog.class).get(0);
        ((RatingBar) rating.getView().findViewById(R.id.dialog_rating_bar)).setRating(4);
        ((EditText) rating.getView().findViewById(R.id.dialog_rating_review)).setText("Smoky and soft");
        rating.getView().findViewById(R.id.dialog_rating_submit).performClick();
        settle();
        screen = screenText(detail.findViewById(R.id.product_detail_nested));
        // After the submit, the count reads (1) and the review list ends with the reviewer's name
        // and text. The rating bar then shows that single rating, 4.
        assertTrue(screen, screen.contains("(1)") && screen.endsWith("Reviews\nAsha Patel\nSmoky and soft\n"));
        assertEquals(4f, ((RatingBar) detail.findViewById(R.id.rb_recipe)).getRating(), 0);

        // Logged in, the cart menu item starts the shopping cart screen rather than Login.
        shadowOf(detail).clickMenuItem(R.id.shopping_cart);
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        // A new categories screen and a new detail screen must still show the filled icon and the
        // review, so both outlived the first screens.
        RecipeDetailActivity again = open(start(RecipeActivity.class, null));
        assertEquals(R.drawable.ic_favourite_n, favouriteIcon(again));
        assertTrue(screenText(again.findViewById(R.id.ll_reviews)).contains("Smoky and soft"));
    }

    /**
     * Without logIn, all three actions are refused: the favourite keeps its outline icon, no
     * RatingDialog is added, and the cart item starts Login.
     */
    @Test
    public void loggedOutTheFavouriteReviewAndCartAskForALogin() {
        RecipeDetailActivity detail = open(start(RecipeActivity.class, null));
        detail.findViewById(R.id.f_btn).performClick();
        settle();
        assertEquals("Please Login to add this recipe into favourite list!!!", lastToast());
        assertEquals(R.drawable.ic_favorite_border_white_24dp, favouriteIcon(detail));
        detail.findViewById(R.id.iv_recipe_review).performClick();
        settle();
        assertEquals("Please Login to review recipe!!!", lastToast());
        assertTrue(fragments(detail, RatingDialog.class).isEmpty());
        shadowOf(detail).clickMenuItem(R.id.shopping_cart);
        assertEquals(Login.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void goingBackHandsTheChangedRecipeToTheGrid() {
        logIn("asha@example.com", "asha1234");
        ActivityController<RecipeActivity> categories = Robolectric.buildActivity(RecipeActivity.class).setup();
        settle();
        RecipeDetailActivity detail = open(categories.get());
        // Pausing and stopping the categories screen matches it being covered by the detail
        // screen. After onBackPressed, restart().resume() brings it back to the front.
        categories.pause().stop();
        detail.findViewById(R.id.f_btn).performClick();
        settle();
        detail.onBackPressed();
        categories.restart().resume();
        GridView starters = RecipeCategoryTest.page(categories.get(), 0);
        starters.performItemClick(null, 0, 0);
        Intent reopened = nextStarted(categories.get());
        // Reopening from the same grid must carry favorite 1, so the grid's item took on the
        // change made on the detail screen. The rate extra reads 0.0 because nothing was rated.
        assertEquals(1, reopened.getIntExtra("favorite", 0));
        assertEquals("0.0", reopened.getStringExtra("rate"));
    }
}
