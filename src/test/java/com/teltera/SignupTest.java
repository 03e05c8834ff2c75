/*
 * Drives the Signup screen through its field checks, its READ_PHONE_STATE request, the device id
 * it reports, and the failures that must keep the form open. Each test reaches Signup through
 * Login's link or starts it directly, fills the five fields with fill, and clicks the signup
 * button. It then reads the toast, the field errors, whether the screen is finishing, and the
 * server log. A signup counts as sent either by its line in the server log or by logging in with
 * the new account through UserFunction.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SignupTest extends AppTest {

    @Test
    public void signupFromLoginCreatesTheAccountAndOpensLogin() throws Exception {
        // After a valid signup, the server log line must carry the telephony device id set in
        // openSignup and the same token that FirebaseInstanceId.getToken() returns here.
        Signup signup = openSignup(true);
        fill(signup, "Ravi Shah", "ravi@example.com", "9898989898", "ravi1234", "ravi1234");
        signup.findViewById(R.id.btn_signup).performClick();
        settle();
        assertEquals("Success !!", lastToast());
        assertTrue(signup.isFinishing());
        assertTrue(server.log().toString(), server.log().contains("Registered ravi@example.com (device 356938035643809, token "
                + FirebaseInstanceId.getInstance().getToken() + ")"));

        // Signup finishes and starts Login. Logging in there fills MyPreferences with the name and
        // phone given at signup.
        Login login = start(Login.class, nextStarted(signup));
        type(login, R.id.login_email, "ravi@example.com");
        type(login, R.id.login_password, "ravi1234");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        MyPreferences prefs = new MyPreferences(login);
        assertTrue(prefs.IsLogin());
        assertEquals("Ravi Shah", prefs.GetPreferences("u_name"));
        assertEquals("9898989898", prefs.GetPreferences("u_phone"));
    }

    @Test
    public void eachFieldCheckShowsItsErrorAndSendsNothing() {
        Signup signup = openSignup(true);
        // Each row holds name, email, phone, password, confirm, the id name of the field that must
        // show the error, and the error text. Each row makes every earlier check pass, so the
        // expected error belongs to the first field that is still wrong.
        String[][] steps = {
                {"", "", "", "", "", "signup_user", "Enter name"},
                {"Ravi", "", "", "", "", "signup_email", "Enter email"},
                {"Ravi", "ravi@example", "", "", "", "signup_email", "Enter valid email"},
                {"Ravi", "ravi@example.com", "", "", "", "signup_phone", "Enter contact number"},
                {"Ravi", "ravi@example.com", "98989", "", "", "signup_phone", "Enter valid contact number"},
                {"Ravi", "ravi@example.com", "9898989898", "ravi1", "", "signup_passord", "Enter a password of at least six characters"},
                {"Ravi", "ravi@example.com", "9898989898", "ravi1234", "", "signup_conform", "Confirm your password"},
                {"Ravi", "ravi@example.com", "9898989898", "ravi1234", "ravi4321", "signup_conform", "These passwords don`t match. try again"}};
        for (String[] s : steps) {
            fill(signup, s[0], s[1], s[2], s[3], s[4]);
            signup.findViewById(R.id.btn_signup).performClick();
            settle();
            // The field id is looked up by name at run time because the table holds strings.
            int id = signup.getResources().getIdentifier(s[5], "id", signup.getPackageName());
            // String.valueOf turns a missing error into the text null, so a field with no error
            // fails with its id name as the message.
            assertEquals(s[5], s[6], String.valueOf(((EditText) signup.findViewById(id)).getError()));
        }
        assertFalse(signup.isFinishing());
        assertEquals(0, new UserFunction().LoginUser("ravi@example.com", "ravi4321").optInt("ack"));
    }

    @Test
    public void withoutThePhoneGrantSignupAsksForItAndGoesOnOnceGranted() {
        // Without the grant, the click asks for READ_PHONE_STATE instead of signing up, and the
        // form stays open.
        Signup signup = openSignup(false);
        fill(signup, "Ravi Shah", "ravi@example.com", "9898989898", "ravi1234", "ravi1234");
        signup.findViewById(R.id.btn_signup).performClick();
        settle();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(signup).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(signup.isFinishing());

        // Robolectric shows no permission dialog, so the grant is set on the shadow application
        // and the result callback is called directly with request code 20. The form is then
        // submitted again with a second click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        signup.onRequestPermissionsResult(20, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        signup.findViewById(R.id.btn_signup).performClick();
        settle();
        assertTrue(signup.isFinishing());
        assertEquals(1, new UserFunction().LoginUser("ravi@example.com", "ravi1234").optInt("ack"));
    }

    @Test
    public void aDeviceThatGivesNoIdSignsUpWithItsAndroidId() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Signup signup = start(Signup.class, null);
        fill(signup, "Ravi Shah", "ravi@example.com", "9898989898", "ravi1234", "ravi1234");
        signup.findViewById(R.id.btn_signup).performClick();
        settle();
        assertTrue(signup.isFinishing());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        signup = start(Signup.class, null);
        fill(signup, "Meena Joshi", "meena@example.com", "9898989897", "meena1234", "meena1234");
        signup.findViewById(R.id.btn_signup).performClick();
        settle();
        assertTrue(signup.isFinishing());
        // The log is searched as one string, so each check pairs an email with the device text
        // that follows it.
        assertTrue(server.log().toString(), server.log().toString().contains("ravi@example.com (device 9774d56d682e549c")
                && server.log().toString().contains("meena@example.com (device 9774d56d682e549c"));
    }

    @Test
    public void aTakenEmailOrNoNetworkStaysOnTheForm() {
        // The seeded account's email is already taken. The screen neither finishes nor starts
        // another activity, and the new password does not log in.
        Signup signup = openSignup(true);
        fill(signup, "Asha", "asha@example.com", "9898989898", "other123", "other123");
        signup.findViewById(R.id.btn_signup).performClick();
        settle();
        assertFalse(signup.isFinishing());
        assertNull(nextStarted(signup));
        assertEquals(0, new UserFunction().LoginUser("asha@example.com", "other123").optInt("ack"));

        // Offline, the click shows a dialog whose text includes No Internet Connection, and the
        // email never reaches the server log.
        HomeTest.goOffline();
        fill(signup, "Ravi Shah", "ravi@example.com", "9898989898", "ravi1234", "ravi1234");
        signup.findViewById(R.id.btn_signup).performClick();
        settle();
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No Internet Connection"));
        assertFalse(signup.isFinishing());
        assertFalse(server.log().toString().contains("ravi@example.com"));
    }

    /** Opens Signup through Login's link (Login closes: Signup opens a new one), on a device whose id is readable once READ_PHONE_STATE is granted. */
    private Signup openSignup(boolean granted) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Login login = start(Login.class, null);
        login.findViewById(R.id.txt_signup).performClick();
        assertTrue(login.isFinishing());
        // Signup is built from the intent Login started, so it gets whatever extras Login put
        // there.
        return start(Signup.class, nextStarted(login));
    }

    /**
     * Package-visible so that other tests can fill the form too. Every field is typed on each
     * call, and the table test relies on an empty string leaving a field empty after an earlier
     * row filled it.
     */
    static void fill(Signup signup, String name, String email, String phone, String password, String confirm) {
        type(signup, R.id.signup_user, name);
        type(signup, R.id.signup_email, email);
        type(signup, R.id.signup_phone, phone);
        type(signup, R.id.signup_passord, password);
        type(signup, R.id.signup_conform, confirm);
    }
}
