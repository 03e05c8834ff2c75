/*
 * Robolectric tests of ProductDescriptionActivity, opened from a category grid row or from the
 * home list. open round-trips each intent through a Parcel before starting the screen, so the
 * extras are checked the way the system delivers them. favouriteIcon and dots read what the screen
 * actually draws, and review fills and submits RatingDialog. Favourites and reviews are checked
 * again on a freshly opened screen, which shows that they were stored on the server and not only
 * in the view.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.teltera.PageIndicator.CirclePageIndicator;
import com.teltera.dialog.ImageDialog;
import com.teltera.dialog.RatingDialog;
import com.teltera.fragment.CategoryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProductDetailTest extends AppTest {

    /** Starts the detail screen with the intent as the system delivers it: through a Parcel. */
    ProductDescriptionActivity open(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // The intent is written out, the read position is rewound to 0, and a new Intent is read
        // back; without the rewind the read would start past the written data.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the copy is built, since the copy is read from it.
        parcel.recycle();
        return start(ProductDescriptionActivity.class, delivered);
    }

    /** Opens the product at a position of a category's grid, as a tap on its row does. */
    ProductDescriptionActivity openFromGrid(int categoryId, int position) {
        CategoryFragment screen = start(CategoryFragment.class, null);
        // The tap on the row's home_linear view is what starts the detail screen; the intent it
        // starts is then opened through the Parcel.
        ProductCategoryTest.row(screen, categoryId, position).findViewById(R.id.home_linear).performClick();
        return open(nextStarted(screen));
    }

    static int favouriteIcon(ProductDescriptionActivity detail) {
        // The Robolectric shadow reports the drawable resource the button's current image was
        // created from, which tells the favourite states apart.
        return shadowOf(((FloatingActionButton) detail.findViewById(R.id.f_btn)).getDrawable()).getCreatedFromResId();
    }

    /** The indicator's dots as drawn, left to right: ● for the current page, ○ for the others. */
    static String dots(CirclePageIndicator indicator) {
        // The indicator draws onto a blank Canvas whose shadow records each circle; a circle
        // painted with colorPrimary counts as filled, so two pages with the first current give
        // "●○".
        Canvas canvas = new Canvas();
        indicator.draw(canvas);
        int filled = ContextCompat.getColor(indicator.getContext(), R.color.colorPrimary);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getCirclePaintHistoryCount(); i++) {
            dots.append(shadowOf(canvas).getDrawnCircle(i).paint.getColor() == filled ? '●' : '○');
        }
        return dots.toString();
    }

    private void review(ProductDescriptionActivity detail, float stars, String review) {
        detail.findViewById(R.id.iv_recipe_review).performClick();
        settle();
        View dialog = fragments(detail, RatingDialog.class).get(0).getView();
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_bar)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.dialog_rating_review)).setText(review);
        dialog.findViewById(R.id.dialog_rating_submit).performClick();
        settle();
    }

    @Test
    public void detailShowsTheProductAndKeepsItsFavouriteAndReview() {
        logIn("asha@example.com", "asha1234");
        ProductDescriptionActivity detail = openFromGrid(1, 0);

        assertEquals("Turmeric Powder", text(detail.getWindow().getDecorView(), R.id.tv_product_name));
        assertEquals("veg", text(detail.getWindow().getDecorView(), R.id.tv_product_type));
        assertEquals("100g\n200g\n", screenText(detail.findViewById(R.id.flowlayout)));
        assertEquals("Turmeric\n", screenText(detail.findViewById(R.id.product_descripe_addtextview)));
        assertEquals("(0)", text(detail.getWindow().getDecorView(), R.id.tv_recipe_no_review));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.product_detail_view_pager);
        // Turmeric Powder has two images, so the pager holds 2 pages and the indicator draws two
        // dots.
        assertEquals(2, pager.getAdapter().getCount());
        CirclePageIndicator indicator = (CirclePageIndicator) detail.findViewById(R.id.product_detail__indicator);
        assertEquals("●○", dots(indicator));
        pager.setCurrentItem(1);
        settle();
        assertEquals("○●", dots(indicator));
        pager.setCurrentItem(0);
        // Going back to page 0 and tapping the first ImageView opens ImageDialog, with that
        // image's path in its arguments.
        descendant(pager, ImageView.class).performClick();
        settle();
        assertTrue(fragments(detail, ImageDialog.class).get(0).getArguments().getString("image_path").endsWith("/p11.png"));
        assertEquals(View.VISIBLE, fragments(detail, ImageDialog.class).get(0).getView().findViewById(R.id.view_img1).getVisibility());

        assertEquals(R.drawable.ic_favorite_border_white_24dp, favouriteIcon(detail));
        detail.findViewById(R.id.f_btn).performClick();
        settle();
        // A successful tap on the favourite button switches the icon from the border drawable to
        // ic_favourite_n.
        assertEquals(R.drawable.ic_favourite_n, favouriteIcon(detail));

        review(detail, 4, "Bright and fresh");
        assertEquals("Thank you for your review", lastToast());
        assertTrue(fragments(detail, RatingDialog.class).isEmpty());
        // After a review, the list shows the reviewer's name and the review text, and the count
        // rises from (0) to (1).
        assertEquals("Asha Patel\nBright and fresh\n", screenText(detail.findViewById(R.id.ll_reviews)));
        assertEquals("(1)", text(detail.getWindow().getDecorView(), R.id.tv_recipe_no_review));
        assertEquals(4f, ((RatingBar) detail.findViewById(R.id.rb_recipe)).getRating(), 0);

        // A fresh screen shows the stored favourite and review; a second tap then removes the
        // favourite, which the next fresh open confirms.
        ProductDescriptionActivity reloaded = openFromGrid(1, 0);
        assertEquals(R.drawable.ic_favourite_n, favouriteIcon(reloaded));
        assertEquals("Asha Patel\nBright and fresh\n", screenText(reloaded.findViewById(R.id.ll_reviews)));
        reloaded.findViewById(R.id.f_btn).performClick();
        settle();
        assertEquals(R.drawable.ic_favorite_border_white_24dp, favouriteIcon(openFromGrid(1, 0)));
    }

    @Test
    public void theHomeListOpensTheDetailWithItsPacksAndImages() {
        MainActivity home = start(MainActivity.class, null);
        // The home list's second row opens Red Chilli Powder, which has one pack and one image.
        AddToCartTest.homeRow(home, 1).findViewById(R.id.list_home_img).performClick();
        ProductDescriptionActivity detail = open(nextStarted(home));
        assertEquals("Red Chilli Powder", text(detail.getWindow().getDecorView(), R.id.tv_product_name));
        assertEquals("200g\n", screenText(detail.findViewById(R.id.flowlayout)));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.product_detail_view_pager)).getAdapter().getCount());
    }

    @Test
    public void loggedOutOrOfflineTheActionsAreRefusedAndAnEmptyRatingIsNotSent() {
        ProductDescriptionActivity detail = openFromGrid(1, 0);
        // While logged out, the review tap shows only a toast and no RatingDialog.
        detail.findViewById(R.id.iv_recipe_review).performClick();
        assertEquals("Please Login to review product!!!", lastToast());
        assertTrue(fragments(detail, RatingDialog.class).isEmpty());
        detail.findViewById(R.id.f_btn).performClick();
        settle();
        assertEquals("Please Login to add this product into favourite list!!!", lastToast());
        assertEquals(R.drawable.ic_favorite_border_white_24dp, favouriteIcon(detail));
        detail.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("Please Login to add product into cart!!!", lastToast());
        // A logged-out add to cart also starts Login.
        assertEquals(Login.class.getName(), nextStarted(detail).getComponent().getClassName());

        logIn("asha@example.com", "asha1234");
        detail = openFromGrid(1, 0);
        // A rating of 0 is refused with a toast, the dialog stays open, and the count on a fresh
        // screen stays (0), so no review was sent.
        review(detail, 0, "No stars");
        assertEquals("Please select a rating", lastToast());
        assertEquals(1, fragments(detail, RatingDialog.class).size());
        assertEquals("(0)", text(openFromGrid(1, 0).getWindow().getDecorView(), R.id.tv_recipe_no_review));

        // With no network, the favourite tap shows the no-connection dialog and the icon stays
        // unchanged.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        detail.findViewById(R.id.f_btn).performClick();
        settle();
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No Internet Connection"));
        assertEquals(R.drawable.ic_favorite_border_white_24dp, favouriteIcon(detail));
    }
}
