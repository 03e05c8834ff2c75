/*
 * Calls UserFunction's service methods directly, with no screen involved, and checks each change
 * through the next reply. It covers a favourite added and then listed, a recipe deleted from the
 * user's own list, and a profile update seen through a fresh login. It also runs the
 * forgotten-password and change-password paths. The second test calls JSONParser.makeHttpRequest
 * itself, once with GET and once with a null first value.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.teltera.netUtils.JSONParser;
import com.teltera.netUtils.UserFunction;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class ServiceCallsTest extends AppTest {

    /**
     * One instance serves every call, and the steps change server state that later steps read, so
     * their order matters.
     */
    private final UserFunction uf = new UserFunction();

    @Test
    public void callsThatNoScreenMakesChangeWhatTheNextReplyShows() throws Exception {
        assertEquals("India", uf.getCountry().getJSONArray("result").getJSONObject(0).getString("name"));
        assertEquals(1, uf.getBanner("1", "1").getJSONArray("result").length());

        // An ack of 0 before the call and a listed product after it shows that productFavourite
        // made the favourite, not earlier data.
        assertEquals(0, uf.getFavoriteProduct("1").getInt("ack"));
        uf.productFavourite("12", "1", "1");
        JSONObject favourites = uf.getFavoriteProduct("1");
        assertEquals("Red Chilli Powder", favourites.getJSONArray("result").getJSONObject(0).getString("name"));

        uf.recipeFavourite("501", "1", "1");
        assertEquals(501, uf.getFavoriteRecipe("1").getJSONArray("result").getJSONObject(0).getInt("id"));

        assertTrue(uf.getMyRecipe("1").toString().contains("Dal Tadka"));
        assertEquals(1, uf.DeleteRecipe("502").getInt("ack"));
        assertFalse(uf.getMyRecipe("1").toString().contains("Dal Tadka"));

        uf.updateprofile("1", "Asha P", "asha@example.com", "9876500000", "400001", "5 Marine Drive", "Fort",
                "Mumbai", "Maharashtra", "India");
        JSONObject profile = uf.LoginUser("asha@example.com", "asha1234").getJSONObject("result");
        assertEquals("Mumbai", profile.getString("u_city"));
        assertEquals("400001", profile.getString("u_pincode"));

        assertEquals(1, uf.findAccount("asha@example.com").getInt("ack"));
        // Setting a new password before the code is checked must fail, and so must a wrong code.
        assertEquals(0, uf.changeForgetPassword("asha@example.com", "fresh123").getInt("ack"));
        assertEquals(0, uf.checkSecurity("asha@example.com", "000000x").getInt("ack"));
        // The right code is taken from the newest server log line as the text after its last
        // space. This relies on findAccount having logged the code and on no call since having
        // logged anything.
        String last = server.log().get(server.log().size() - 1);
        assertEquals(1, uf.checkSecurity("asha@example.com", last.substring(last.lastIndexOf(' ') + 1)).getInt("ack"));
        assertEquals(1, uf.changeForgetPassword("asha@example.com", "fresh123").getInt("ack"));
        // Once the password is changed, the old password no longer logs in and the new one does.
        assertEquals(0, uf.LoginUser("asha@example.com", "asha1234").getInt("ack"));
        assertEquals(1, uf.LoginUser("asha@example.com", "fresh123").getInt("ack"));

        // change_password needs the current password, which is now the one set through the
        // forgotten-password path.
        assertEquals(0, uf.changePassword("1", "asha1234", "newer123").getInt("ack"));
        assertEquals(1, uf.changePassword("1", "fresh123", "newer123").getInt("ack"));
        assertEquals(1, uf.LoginUser("asha@example.com", "newer123").getInt("ack"));
    }

    @Test
    public void aGetRequestAndANullFirstValueStillReachTheServer() throws Exception {
        // Both requests send the same service to the same php file, so only the method and the
        // null value differ between them.
        String url = server.url() + "service_general.php";
        assertEquals(1, JSONParser.makeHttpRequest(url, "GET", Arrays.asList(new Pair<>("service", "get_country"))).getInt("ack"));
        assertEquals(1, JSONParser.makeHttpRequest(url, "POST",
                Arrays.asList(new Pair<>("uid", (String) null), new Pair<>("service", "get_country"))).getInt("ack"));
    }
}
