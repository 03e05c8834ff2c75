/*
 * Tests for the push-message and token services under Robolectric. deliver builds a data map and
 * passes a RemoteMessage to a newly created FalandoFirebaseMessagingService. The assertions then
 * inflate the posted notification's RemoteViews into a FrameLayout to read the header, description
 * and picture, and read the saved intent of its PendingIntent. image builds URLs on the test
 * server's images path, and picture pulls the bitmap out of a shown notification. The token test
 * checks that a refreshed token is stored and later sent, together with the device id, when a user
 * signs up.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.teltera.Firebase.FalandoFirebaseMessagingService;
import com.teltera.Firebase.MyFirebaseInstanceIDService;
import com.teltera.dialog.ImageDialog;
import com.teltera.netUtils.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

public class NotificationTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void textAndPictureNotificationsOpenMainActivity() {
        deliver("1", "Diwali sale", "Spices at 20% off", null, null);
        Notification text = notifications.getNotification(0);
        // A type "1" message posts the flat layout with text only.
        assertEquals(R.layout.customnotification_flate, text.contentView.getLayoutId());
        View shown = text.contentView.apply(app, new FrameLayout(app));
        assertEquals("Diwali sale", text(shown, R.id.txt_noti_header));
        assertEquals("Spices at 20% off", text(shown, R.id.txt_noti_desc));
        Intent open = shadowOf(text.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Tapping opens MainActivity, and the title is carried as an extra.
        assertEquals("Diwali sale", open.getStringExtra("title"));

        String picture = image("offer.png"), inside = image("offer_inside.png");
        deliver("2", "New recipe", "Try Paneer Tikka", picture, inside);
        // Only one notification is posted before settle(); the pictured one is read after settle()
        // so its image can be fetched.
        assertEquals(1, notifications.size());
        settle();
        Notification pictured = notifications.getNotification(0);
        assertEquals(R.layout.customnotification_jumbo, pictured.contentView.getLayoutId());
        shown = pictured.contentView.apply(app, new FrameLayout(app));
        assertEquals("New recipe", text(shown, R.id.txt_noti_header));
        assertEquals(16, picture(shown).getWidth());
        open = shadowOf(pictured.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The tap opens the inside image, not the one shown in the notification.
        assertEquals(inside, open.getStringExtra("image_path"));

        MainActivity home = start(MainActivity.class, open);
        // Opening MainActivity with that intent shows the inside image in ImageDialog.
        assertEquals(inside, fragments(home, ImageDialog.class).get(0).getArguments().getString("image_path"));
    }

    @Test
    public void otherTypesAndPicturelessMessagesPostNothingAndAFailedDownloadPostsText() {
        deliver("3", "Unknown", "Nothing", null, null);
        deliver(null, "Untyped", "Nothing", null, null);
        deliver("2", "No picture", "Nothing", "", "");
        settle();
        // Type "3", a null type and a type "2" message with empty image paths all post nothing.
        assertEquals(0, notifications.size());

        deliver("2", "Broken picture", "Still shown", image("missing.gif"), "");
        settle();
        View shown = notifications.getNotification(0).contentView.apply(app, new FrameLayout(app));
        assertEquals("Broken picture", text(shown, R.id.txt_noti_header));
        // If the image URL cannot be fetched, the text is still posted but no bitmap is set.
        assertNull(picture(shown));
    }

    @Test
    public void aRefreshedTokenIsStoredAndSentAtSignup() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // onTokenRefresh stores the current instance token under "refreshedtoken".
        assertEquals(token, new MyPreferences(app).GetPreferences("refreshedtoken"));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // The fake device id can be read only once READ_PHONE_STATE is granted, so signup can send
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Signup signup = start(Signup.class, null);
        SignupTest.fill(signup, "Ravi", "ravi@example.com", "9898989898", "ravi1234", "ravi1234");
        signup.findViewById(R.id.btn_signup).performClick();
        settle();
        // The server logs the signup email together with the device id and the stored token.
        assertTrue(server.log().toString(), server.log().toString().contains("ravi@example.com (device 356938035643809, token " + token + ")"));
    }

    private void deliver(String type, String title, String description, String image, String inside) {
        Map<String, String> data = new HashMap<>();
        // "type" is always put, even when null; the image keys are left out for null but kept for
        // "", which lets tests tell an absent path from an empty one.
        data.put("type", type);
        data.put("title", title);
        data.put("description", description);
        if (image != null) data.put("image_path", image);
        if (inside != null) data.put("image_path_inside", inside);
        // Each message goes to a new service instance, so no state carries over from one delivery
        // to the next.
        Robolectric.buildService(FalandoFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("/topics/offers", data));
    }

    /** The downloaded picture in a shown notification: the server's 16 px placeholder image. */
    private static Bitmap picture(View notification) {
        return ((BitmapDrawable) ((ImageView) notification.findViewById(R.id.img_noti_image)).getDrawable()).getBitmap();
    }

    private String image(String name) {
        return server.url().replace("/service/", "/images/") + name;
    }
}
