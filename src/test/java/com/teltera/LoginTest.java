/*
 * Tests for the Login screen. The success test logs in through the home menu, checks each profile
 * preference that was stored, and then sees the cart and order history menu items open their own
 * screens instead of Login. The failure test walks through an empty email, an empty password, a
 * wrong password and no network, and checks that no user key is stored and that nothing is
 * started.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.teltera.fragment.OrderHistory;
import com.teltera.fragment.ShoppingCartActivity;
import com.teltera.netUtils.MyPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    @Test
    public void rightPasswordStoresTheProfileAndLetsTheUserIn() {
        MainActivity home = start(MainActivity.class, null);
        menu(home).performIdentifierAction(R.id.action_login, 0);
        Login login = start(Login.class, nextStarted(home));
        type(login, R.id.login_email, "canteen@spicecorp.example");
        type(login, R.id.login_password, "corp1234");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals("Login successful", lastToast());
        // A successful login finishes the Login activity and returns to the screen that opened it.
        assertTrue(login.isFinishing());

        MyPreferences prefs = new MyPreferences(login);
        assertTrue(prefs.IsLogin());
        String[][] stored = {{"u_id", "2"}, {"u_name", "Spice Corp Canteen"}, {"u_email", "canteen@spicecorp.example"},
                {"u_phone", "9123456780"}, {"u_pincode", "400001"}, {"u_city", "Mumbai"}, {"u_state", "Maharashtra"},
                {"u_country_name", "India"}, {"u_address", "4th floor, Spice Corp House, Shahid Bhagat Singh Road"},
                {"u_locality", "Fort"}, {"isCompanyUser", "1"}};
        // Each pair holds a preference key and its expected value, and the key is the assertion
        // message.
        for (String[] kv : stored) assertEquals(kv[0], kv[1], prefs.GetPreferences(kv[0]));

        // The same home instance now routes the cart to ShoppingCartActivity, so the login state
        // is checked when the item is tapped, not when home is created.
        menu(home).performIdentifierAction(R.id.shopping_cart, 0);
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        menu(home).performIdentifierAction(R.id.action_order_history, 0);
        assertEquals(OrderHistory.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void wrongOrMissingCredentialsOrNoNetworkStoreNothing() {
        Login login = start(Login.class, null);
        login.findViewById(R.id.btn_login).performClick();
        // The errors are checked without settle(), so each validation error is set during the
        // click itself, with email checked before password.
        assertEquals("Enter email", String.valueOf(((EditText) login.findViewById(R.id.login_email)).getError()));
        type(login, R.id.login_email, "asha@example.com");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter password", String.valueOf(((EditText) login.findViewById(R.id.login_password)).getError()));

        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals("Invalid email or password", lastToast());
        assertFalse(login.isFinishing());
        MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
        // Every key in Login.USER_KEYS reads as "" after a wrong password.
        for (String key : Login.USER_KEYS) assertEquals(key, "", prefs.GetPreferences(key));

        HomeTest.goOffline();
        type(login, R.id.login_password, "asha1234");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        // With no network, even the right password only shows the "No Internet Connection" dialog,
        // leaves the user logged out and starts no activity.
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No Internet Connection"));
        assertFalse(prefs.IsLogin());
        assertNull(nextStarted(login));
    }
}
