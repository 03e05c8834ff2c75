/*
 * Tests the shopping cart screen against the test server. It covers totals as the server gives
 * them, quantity updates, item removal through a confirm dialog, coupons, the delivery pincode
 * sheet, and starting checkout from the snackbar's action. cart() seeds two lines on the server
 * through UserFunction.addToCart before opening the screen. Each test built on it therefore starts
 * from a subtotal of ₹265.0, shipping of ₹40.0 and a grand total of ₹305.0. Every action that
 * calls the server is followed by settle() before the screen is read.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.teltera.dialog.ApplyCouponDialog;
import com.teltera.dialog.CustomProductdetailBottomSheetDialog;
import com.teltera.fragment.ProccedPaymentActivity;
import com.teltera.fragment.ShoppingCartActivity;
import com.teltera.netUtils.UserFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends AppTest {

    /** Logs Asha in, puts 1 x Turmeric 100g (45) and 2 x Chilli (110) in her cart and opens it. */
    private ShoppingCartActivity cart() {
        logIn("asha@example.com", "asha1234");
        // The two seeded lines make 45 + 2 x 110 = 265 as the subtotal; with 40 shipping the grand
        // total is 305.
        new UserFunction().addToCart("11", "1", "1", "111");
        new UserFunction().addToCart("12", "2", "1", "121");
        return start(ShoppingCartActivity.class, null);
    }

    private static View row(ShoppingCartActivity cart, int position) {
        // getChildAt counts laid-out children, which match adapter positions only while every row
        // is on screen and the list is not scrolled.
        return ((RecyclerView) cart.findViewById(R.id.rv_shopping_cat_container)).getChildAt(position);
    }

    private static String totals(ShoppingCartActivity cart) {
        // Subtotal and grand total joined by a space, for example "₹265.0 ₹305.0".
        return text(cart.getWindow().getDecorView(), R.id.tv_subtotal) + " " + text(cart.getWindow().getDecorView(), R.id.tv_grandTotal);
    }

    @Test
    public void cartShowsTheServersTotalsUpdatesAndRemovesItemsAndOpensCheckout() {
        ShoppingCartActivity cart = cart();
        String screen = screenText(cart.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Turmeric Powder") && screen.contains("Red Chilli Powder"));
        assertEquals("₹265.0 ₹305.0", totals(cart));
        assertEquals("₹40.0", text(cart.getWindow().getDecorView(), R.id.tv_shipping_charge));

        // Plus changes the first line only on screen; Update sends the new quantity.
        row(cart, 0).findViewById(R.id.tv_plus).performClick();
        row(cart, 0).findViewById(R.id.btn_update).performClick();
        settle();
        // The server's totals rise by one more 45: 265 + 45 = 310, and 350 with shipping.
        assertEquals("₹310.0 ₹350.0", totals(cart));
        assertEquals("2", text(row(cart, 0), R.id.cart_Single_qty));

        // On the second line this button removes it once the dialog's positive button confirms.
        row(cart, 1).findViewById(R.id.btn_add_to_cart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, ((RecyclerView) cart.findViewById(R.id.rv_shopping_cat_container)).getAdapter().getItemCount());
        // Only Turmeric remains, 2 x 45 = 90, which is 130 with shipping.
        assertEquals("₹90.0 ₹130.0", totals(cart));

        cart.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent checkout = nextStarted(cart);
        assertEquals(ProccedPaymentActivity.class.getName(), checkout.getComponent().getClassName());
        // The snackbar's action starts ProccedPaymentActivity, and its cid extra must be 1001.
        assertEquals(1001, checkout.getIntExtra("cid", 0));
    }

    @Test
    public void aReloadThatFindsTheCartEmptiedTakesAwayThePlaceOrderBar() throws Exception {
        logIn("asha@example.com", "asha1234");
        new UserFunction().addToCart("11", "1", "1", "111");
        // Built through a controller so the screen can be stopped and resumed after the server's
        // cart changes.
        ActivityController<ShoppingCartActivity> cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        settle();
        // The place-order bar shows the single 85 line.
        assertEquals("₹85.0", text(cart.get().getWindow().getDecorView(), R.id.tv_cart_value));
        int item = new UserFunction().getCart("1").getJSONObject("result").getJSONArray("items").getJSONObject(0).getInt("id");
        // The line is removed directly on the server, by the id read from the server's own cart.
        new UserFunction().removeCartItem("1", "" + item);
        // Stop, restart and resume make the screen load the cart again.
        cart.pause().stop().restart().resume();
        settle();
        assertEquals("No Cart Item Found", lastToast());
        // findViewById returns null, so the bar's view is gone from the layout, not merely hidden.
        assertNull(cart.get().findViewById(R.id.tv_cart_value));
    }

    @Test
    public void aCouponLowersTheTotalClearingRestoresItAndARefusedOneShowsWhy() {
        ShoppingCartActivity cart = cart();
        cart.findViewById(R.id.btn_apply_coupon).performClick();
        settle();
        // The coupon dialog is the first ApplyCouponDialog fragment added.
        ApplyCouponDialog dialog = fragments(cart, ApplyCouponDialog.class).get(0);
        EditText code = dialog.getView().findViewById(R.id.edt_coupan_code);

        code.setText("NOSUCH");
        dialog.getView().findViewById(R.id.btn_apply_coupan_code).performClick();
        settle();
        // An unknown code shows the server's reason as the field's error.
        assertEquals("Invalid coupon code", code.getError().toString());
        code.setText("FLAT50");
        dialog.getView().findViewById(R.id.btn_apply_coupan_code).performClick();
        settle();
        // FLAT50 needs a subtotal of 300, which 265 does not reach. The reason shows on the field,
        // and the totals are unchanged.
        assertEquals("This coupon needs a sub total of Rs.300", code.getError().toString());
        assertEquals("₹265.0 ₹305.0", totals(cart));

        code.setText("SAVE10");
        dialog.getView().findViewById(R.id.btn_apply_coupan_code).performClick();
        settle();
        assertTrue(fragments(cart, ApplyCouponDialog.class).isEmpty());
        // SAVE10 takes 10% of the 265 subtotal, which is 26.5 off, so 305 - 26.5 = 278.5. The
        // dialog closes and the delete icon appears.
        assertEquals("₹265.0 ₹278.5", totals(cart));
        assertEquals("₹26.5", text(cart.getWindow().getDecorView(), R.id.tv_discount));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.img_delete_coupon).getVisibility());

        cart.findViewById(R.id.img_delete_coupon).performClick();
        settle();
        assertEquals("Coupon removed", lastToast());
        // After removal the grand total reads "₹305" here, without the ".0" shown on the first
        // load.
        assertEquals("₹305", text(cart.getWindow().getDecorView(), R.id.tv_grandTotal));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_apply_coupon).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.img_delete_coupon).getVisibility());
    }

    @Test
    public void theDeliverySheetRefusesAnUnservedPincodeAndCarriesAServedOneToCheckout() {
        ShoppingCartActivity cart = cart();
        cart.findViewById(R.id.cart_delivery_charge).performClick();
        settle();
        // The pincode sheet is the first CustomProductdetailBottomSheetDialog fragment added.
        CustomProductdetailBottomSheetDialog sheet = fragments(cart, CustomProductdetailBottomSheetDialog.class).get(0);
        EditText pin = sheet.getView().findViewById(R.id.bottom_sheet_pincode_edit);

        pin.setText("110001");
        sheet.getView().findViewById(R.id.bottom_sheet_pincode_check).performClick();
        settle();
        // An unserved pincode shows the server's refusal as the field's error.
        assertEquals("Sorry, we do not deliver to 110001", pin.getError().toString());

        pin.setText("380006");
        sheet.getView().findViewById(R.id.bottom_sheet_pincode_check).performClick();
        settle();
        // A served pincode closes the sheet, writes the pincode into the delivery line and shows
        // the edit-pin icon.
        assertTrue(fragments(cart, CustomProductdetailBottomSheetDialog.class).isEmpty());
        assertEquals("Delivery Charge at 380006 ", text(cart.getWindow().getDecorView(), R.id.cart_deliver_option));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_edit_pin).getVisibility());

        cart.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent checkout = nextStarted(cart);
        // Checkout carries the served pincode and its city as intent extras.
        assertEquals("380006 Ahmedabad", checkout.getStringExtra("pincode") + " " + checkout.getStringExtra("city"));
    }

    @Test
    public void aTypedQuantityStaysShownAfterFocusMovesOnAndRemovingTheLastItemEmptiesTheCart() {
        ShoppingCartActivity cart = cart();
        EditText qty = row(cart, 0).findViewById(R.id.cart_Single_qty);
        qty.requestFocus();
        qty.setText("");
        row(cart, 0).findViewById(R.id.tv_minus).performClick();
        // With the field emptied, minus leaves it empty.
        assertEquals("", qty.getText().toString());
        row(cart, 0).findViewById(R.id.tv_plus).performClick();
        // Plus starts the emptied field again from 1.
        assertEquals("1", qty.getText().toString());
        qty.setText("3");
        // Moving focus to another row's field must not reset the quantity typed here.
        row(cart, 1).findViewById(R.id.cart_Single_qty).requestFocus();
        assertEquals("3", qty.getText().toString());
        row(cart, 0).findViewById(R.id.btn_update).performClick();
        // Update sends 3: 3 x 45 = 135, plus 220 makes 355, or 395 with shipping.
        settle();
        // Focus moves again after the reload, to check that the server's 3 stays shown.
        row(cart, 1).findViewById(R.id.cart_Single_qty).requestFocus();
        settle();
        assertEquals("3", text(row(cart, 0), R.id.cart_Single_qty));
        assertEquals("₹355.0 ₹395.0", totals(cart));

        // Each pass removes whichever line is now first, so two passes empty the cart.
        for (int i = 0; i < 2; i++) {
            row(cart, 0).findViewById(R.id.btn_add_to_cart).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        assertTrue(screenText(cart.getWindow().getDecorView()).contains("Empty Cart !"));
        // Once the cart is empty, the card holding card_view_3 is hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.card_view_3).getVisibility());
    }
}
