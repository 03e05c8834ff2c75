/*
 * Robolectric tests that drive checkout from the cart to a placed order. Each test logs in, adds a
 * cart row through UserFunction, opens ShoppingCartActivity and clicks its snackbar action, then
 * starts ProccedPaymentActivity with the intent that click produced. The helpers click a view and
 * then call settle(), read the OTP from the last line of the test server's log, and return the
 * last toast after an OTP is entered. The tests assert on toasts, field errors and which cards are
 * visible. The server log doubles as the record of OTPs sent, so an empty log shows that no OTP
 * went out.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.teltera.fragment.OrderHistory;
import com.teltera.fragment.ProccedPaymentActivity;
import com.teltera.fragment.ShoppingCartActivity;
import com.teltera.netUtils.UserFunction;

import org.junit.Test;

public class CheckoutTest extends AppTest {

    /** Logs in, puts a product row in the cart and goes from the cart's Place Order to checkout. */
    private ProccedPaymentActivity checkout(String email, String password, String uid, String pid, String priceid) {
        logIn(email, password);
        // The cart row is added through the network layer before the cart screen starts, so the
        // screen has an item when it loads; the quantity is always "1".
        new UserFunction().addToCart(pid, "1", uid, priceid);
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, null);
        cart.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The payment screen is started by hand from the intent the cart launched, so any extras
        // the cart sets reach ProccedPaymentActivity.
        return start(ProccedPaymentActivity.class, nextStarted(cart));
    }

    private ProccedPaymentActivity ashaCheckout() {
        // Asha's account is user id "1", with product "11" and price "111".
        return checkout("asha@example.com", "asha1234", "1", "11", "111");
    }

    /** The last OTP the server sent. */
    private String otp() {
        // The line itself is the assertion message, so a failure shows what the server logged
        // instead of an OTP.
        String line = server.log().get(server.log().size() - 1);
        assertTrue(line, line.startsWith("OTP for order"));
        // The OTP is the text after the final space; for example, a line ending " 123456" gives
        // "123456".
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    private void click(ProccedPaymentActivity pay, int id) {
        pay.findViewById(id).performClick();
        // settle() runs after every click, so the assertions that follow see the click's results.
        settle();
    }

    private String enterOtp(ProccedPaymentActivity pay, String otp) {
        type(pay, R.id.edt_security_code, otp);
        click(pay, R.id.btn_continue_code);
        // Callers compare this with "Mobile number verified" or "Invalid OTP".
        return lastToast();
    }

    private static boolean shown(ProccedPaymentActivity pay, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return pay.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void checkoutPicksASuggestedPincodeVerifiesTheOtpPlacesTheOrderAndOpensOrderHistory() {
        ProccedPaymentActivity pay = ashaCheckout();
        assertEquals("asha@example.com", text(pay.getWindow().getDecorView(), R.id.signup_email));
        AutoCompleteTextView pin = pay.findViewById(R.id.signup_pincode);
        pin.requestFocus();
        pin.setText("3800");
        // The filter for the prefix "3800" finishes before the drop-down opens; the next assertion
        // expects three suggestions.
        settleFilters();
        pin.showDropDown();
        settle();
        assertEquals(3, pin.getAdapter().getCount());
        // Selecting index 1 and completing picks the second suggestion, which fills in the
        // pincode, city and state together.
        pin.setListSelection(1);
        pin.performCompletion();
        assertEquals("380006 Ahmedabad Gujarat", pin.getText() + " " + text(pay.getWindow().getDecorView(), R.id.signup_city)
                + " " + text(pay.getWindow().getDecorView(), R.id.signup_state));

        // Saving a valid form shows the OTP card and logs an OTP, which otp() then reads.
        click(pay, R.id.btn_save);
        assertTrue(shown(pay, R.id.card_view_otp));
        assertEquals("Mobile number verified", enterOtp(pay, otp()));
        // Totals appear only after verification: a ₹45 subtotal and an ₹85 grand total for this
        // one-row cart.
        assertEquals("₹45 ₹85", text(pay.getWindow().getDecorView(), R.id.tv_subtotal) + " "
                + text(pay.getWindow().getDecorView(), R.id.tv_grandTotal));

        click(pay, R.id.btn_place_order);
        assertEquals("Order placed successfully", lastToast());
        assertTrue(shown(pay, R.id.card_view_4));
        click(pay, R.id.btn_order_history);
        Intent history = nextStarted(pay);
        assertEquals(OrderHistory.class.getName(), history.getComponent().getClassName());
        assertEquals("1", history.getStringExtra("activity_type"));
        // The server's order history for user "1" has cart_id "1001" first, which shows the order
        // reached the server and not just the screen.
        assertEquals("1001", new UserFunction().getOrderHistory("1").optJSONArray("result").optJSONObject(0).optString("cart_id"));
    }

    @Test
    public void theFormRefusesAShortAddressAnUnservedPincodeAndABadPhone() {
        ProccedPaymentActivity pay = ashaCheckout();
        // A 19-character address is under the 50-character minimum, so saving stops at the first
        // field.
        type(pay, R.id.signup_address, "12 Swastik Society");
        click(pay, R.id.btn_save);
        assertEquals("Address Required Minimum 50 Character !!", ((TextView) pay.findViewById(R.id.signup_address)).getError());
        // An empty log means no OTP was sent.
        assertTrue(server.log().isEmpty());

        // This 59-character address passes the minimum, so the pincode check is reached next.
        type(pay, R.id.signup_address, "12 Swastik Society, near the Municipal Market, off C G Road");
        type(pay, R.id.signup_pincode, "110001");
        click(pay, R.id.btn_save);
        assertEquals("Sorry, we do not deliver to 110001", ((TextView) pay.findViewById(R.id.signup_pincode)).getError());

        type(pay, R.id.signup_pincode, "380009");
        // Nine digits split by a space fail the 10-digit phone check.
        type(pay, R.id.signup_phone, "98765 4321");
        click(pay, R.id.btn_save);
        assertEquals("Please enter a valid 10 digit mobile number", ((TextView) pay.findViewById(R.id.signup_phone)).getError());
        assertTrue(!shown(pay, R.id.card_view_otp) && server.log().isEmpty());
    }

    @Test
    public void aWrongOrReplacedOtpIsRefusedAndTheResentOneVerifies() {
        ProccedPaymentActivity pay = ashaCheckout();
        click(pay, R.id.btn_save);
        String first = otp();
        // The wrong code always differs from the real one: "654321" if the first OTP is "123456",
        // and "123456" otherwise.
        assertEquals("Invalid OTP", enterOtp(pay, first.equals("123456") ? "654321" : "123456"));
        // Cards 2 and 3 stay hidden until an OTP is verified.
        assertTrue(!shown(pay, R.id.card_view_2) && !shown(pay, R.id.card_view_3));

        click(pay, R.id.tv_resend_code);
        assertEquals("OTP sent again to 9876543210", lastToast());
        String second = otp();
        // Only a changed code can show that the old one is refused, so the check is skipped when
        // the resend repeats the first code.
        if (!second.equals(first)) assertEquals("Invalid OTP", enterOtp(pay, first));
        assertEquals("Mobile number verified", enterOtp(pay, second));
        assertTrue(shown(pay, R.id.card_view_2) && shown(pay, R.id.card_view_3));
    }

    @Test
    public void changeDetailsUnlocksEveryFieldAndSavingAgainSendsANewOtp() {
        ProccedPaymentActivity pay = ashaCheckout();
        click(pay, R.id.btn_save);
        // After saving, the form is locked; the disabled email field stands for this.
        assertTrue(!pay.findViewById(R.id.signup_email).isEnabled());
        click(pay, R.id.btn_change_detail);
        assertTrue(!shown(pay, R.id.card_view_otp) && shown(pay, R.id.btn_save));
        for (int id : new int[]{R.id.signup_user, R.id.signup_email, R.id.signup_phone, R.id.signup_pincode, R.id.signup_address}) {
            // The resource entry name is the message, so a failure names the field that stayed
            // disabled.
            assertTrue(pay.getResources().getResourceEntryName(id), pay.findViewById(id).isEnabled());
        }
        click(pay, R.id.btn_save);
        // Two log lines mean the second save sent a fresh OTP.
        assertEquals(2, server.log().size());
        assertEquals("Mobile number verified", enterOtp(pay, otp()));
    }

    @Test
    public void aSavedAddressIsOfferedAndSelectingItSendsTheOtp() {
        ProccedPaymentActivity pay = ashaCheckout();
        click(pay, R.id.btn_save);
        // Starting the activity again with the same intent, after one save, shows the
        // saved-address list instead of the nsv form.
        pay = start(ProccedPaymentActivity.class, pay.getIntent());
        RecyclerView addresses = pay.findViewById(R.id.payment_recycleview);
        assertTrue(shown(pay, R.id.payment_recycleview) && !shown(pay, R.id.nsv));
        assertEquals(1, addresses.getAdapter().getItemCount());
        assertTrue(screenText(addresses).contains("Asha Patel"));

        // The list holds one address, so child 0 is that row; its select button sends the OTP
        // without the form.
        addresses.getChildAt(0).findViewById(R.id.list_delivery_address_select_btn).performClick();
        settle();
        assertTrue(shown(pay, R.id.card_view_otp));
        assertEquals("Mobile number verified", enterOtp(pay, otp()));
    }

    @Test
    public void aCompanyUserSkipsAddressAndOtpAndPlacesTheOrder() {
        // User "2", with product "21" and price "211", is a company account.
        ProccedPaymentActivity pay = checkout("canteen@spicecorp.example", "corp1234", "2", "21", "211");
        assertEquals("Verification skipped for company account", lastToast());
        // Card 1 is hidden and card 3 is shown straight away, with no OTP step.
        assertTrue(!shown(pay, R.id.card_view_1) && shown(pay, R.id.card_view_3));
        assertEquals("₹100", text(pay.getWindow().getDecorView(), R.id.tv_grandTotal));

        click(pay, R.id.btn_place_order);
        assertTrue(shown(pay, R.id.card_view_4));
        click(pay, R.id.btn_continue_shopping);
        assertEquals(MainActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        // Nothing was logged during the whole flow, so no OTP was sent to the company user.
        assertTrue(server.log().isEmpty());
    }
}
