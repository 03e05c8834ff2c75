/*
 * Robolectric tests of MainActivity, the home screen. They read rendered text with screenText, tap
 * list rows and menu items, and check which activity each action starts through nextStarted.
 * goOffline clears the ConnectivityManager's active network and is reused by LoginTest. heart
 * reports which drawable resource a favourite icon was created from, and badgeShown samples a
 * pixel of the cart menu icon, which is why that test runs under native graphics.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.teltera.dialog.ImageDialog;
import com.teltera.fragment.CategoryFragment;
import com.teltera.netUtils.UserFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheTabsAndTheServersProducts() {
        MainActivity home = start(MainActivity.class, null);
        String screen = screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Products") && screen.contains("Popular Recipes") && screen.contains("Contest"));
        assertTrue(screen, screen.contains("Turmeric Powder") && screen.contains("₹ 45"));
        // Paneer Tikka is listed and Dal Tadka is not; MyRecipeTest shows the first as approved
        // and the second as waiting for approval.
        assertTrue(screen, screen.contains("Paneer Tikka") && !screen.contains("Dal Tadka"));
        String contest = screenText(fragments(home, MainActivity.ContestFragment.class).get(0).getView());
        // The contest tab's fragment has its own list: Khakhra is there, but products such as
        // Turmeric Powder are not.
        assertTrue(contest, contest.contains("Khakhra") && !contest.contains("Turmeric Powder"));
    }

    @Test
    public void aFavouriteMarksTheTappedProductThoughOtherRowsBindFirst() {
        logIn("asha@example.com", "asha1234");
        MainActivity home = start(MainActivity.class, null);
        RecyclerView products = descendant(home.getWindow().getDecorView(), RecyclerView.class);
        products.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
        // Row 1 is rebound after the tap but before settle(), so the result of the favourite call
        // must still mark row 0, the product that was tapped, and not the row bound last.
        products.getAdapter().bindViewHolder(products.findViewHolderForAdapterPosition(1), 1);
        settle();
        assertEquals("Turmeric Powder", text(products.getChildAt(0), R.id.tv_product_name));
        assertEquals("Red Chilli Powder", text(products.getChildAt(1), R.id.tv_product_name));
        assertEquals(R.drawable.ic_favourite_y, heart(products.getChildAt(0)));
        assertEquals(R.drawable.ic_favourite_n, heart(products.getChildAt(1)));
    }

    /** The drawable that a product row's favourite heart was made from. */
    static int heart(View row) {
        // Robolectric's drawable shadow records the resource id a drawable was loaded from, so the
        // heart state can be compared with resource ids and not with pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_favorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loaderRowShowsWhileLoadingOfflineAndOnAnEmptyList() {
        // Deleting recipe 501 empties the recipe list, so the list shows its "No Recipe Found" row
        // while the products still load.
        new UserFunction().DeleteRecipe("501");
        // The activity is built directly and inspected before settle(), so the "Please wait"
        // loader row can be seen while loading.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(screenText(home.getWindow().getDecorView()).contains("Please wait"));
        settle();
        String screen = screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("No Recipe Found") && screen.contains("Turmeric Powder"));

        goOffline();
        screen = screenText(start(MainActivity.class, null).getWindow().getDecorView());
        // Occurrences are counted by splitting on the phrase and subtracting one; offline, the
        // phrase must appear three times and no product may load.
        assertEquals(screen, 3, screen.split("Internet Not Found").length - 1);
        assertFalse(screen, screen.contains("Turmeric Powder"));
    }

    @Test
    public void menuOpensEachScreenAndLoggedOutTheCartAndOrdersOpenLogin() {
        MainActivity home = start(MainActivity.class, null);
        assertEquals(CategoryFragment.class.getName(), open(home, R.id.action_category));
        assertEquals(RecipeActivity.class.getName(), open(home, R.id.action_recipe));
        assertEquals(MyRecipeActivity.class.getName(), open(home, R.id.action_my_recipe));
        assertEquals(Login.class.getName(), open(home, R.id.action_login));
        // Logged out, the cart item starts Login and also shows a toast.
        assertEquals(Login.class.getName(), open(home, R.id.shopping_cart));
        assertEquals("Please login to see cart items!!", lastToast());
        assertEquals(Login.class.getName(), open(home, R.id.action_order_history));

        goOffline();
        // Offline, the cart item starts no activity and shows a "No Internet Connection" dialog
        // instead.
        menu(home).performIdentifierAction(R.id.shopping_cart, 0);
        assertNull(nextStarted(home));
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No Internet Connection"));
    }

    @Test
    @GraphicsMode(NATIVE)
    public void cartBadgeShowsOnlyWhenTheServerCountsItems() {
        assertFalse(badgeShown(start(MainActivity.class, null)));
        logIn("asha@example.com", "asha1234");
        new UserFunction().addToCart("11", "1", "1", "111");
        MainActivity home = start(MainActivity.class, null);
        // Starting home after an item is added sets the shared cart count to 1, and the badge is
        // then drawn.
        assertEquals(1, GlobalElements.cart_item_count);
        assertTrue(badgeShown(home));
    }

    @Test
    public void notificationWithAnImageShowsItInImageDialogMain() {
        // Image URLs are built by swapping the test server's "/service/" path segment for
        // "/images/".
        String image = server.url().replace("/service/", "/images/") + "offer.png";
        MainActivity home = start(MainActivity.class, new Intent().putExtra("type", "2").putExtra("image_path", image));
        ImageDialog dialog = fragments(home, ImageDialog.class).get(0);
        assertTrue(dialog.getDialog().isShowing());
        // A type "2" launch with an image path opens ImageDialog with type "main" and the same
        // path.
        assertEquals("main", dialog.getArguments().getString("type"));
        assertEquals(image, dialog.getArguments().getString("image_path"));

        home = start(MainActivity.class, new Intent().putExtra("type", "1").putExtra("image_path", ""));
        // A type "1" launch with an empty path opens no dialog.
        assertTrue(fragments(home, ImageDialog.class).isEmpty());
    }

    private String open(MainActivity home, int item) {
        // The item must start an activity: nextStarted returned null in the offline check, and
        // getComponent would then throw a NullPointerException.
        menu(home).performIdentifierAction(item, 0);
        return nextStarted(home).getComponent().getClassName();
    }

    /** The badge's red panel sits in the top right corner of the cart icon. */
    private static boolean badgeShown(MainActivity home) {
        // The cast needs a BitmapDrawable icon, and the pixel two columns from the right edge in
        // row 1 must match the ARGB value exactly.
        Bitmap icon = ((BitmapDrawable) menu(home).findItem(R.id.shopping_cart).getIcon()).getBitmap();
        return icon.getPixel(icon.getWidth() - 2, 1) == 0xFFD32F2F;
    }

    static void goOffline() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
