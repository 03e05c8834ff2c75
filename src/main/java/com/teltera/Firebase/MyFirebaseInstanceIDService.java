/*
 * Receives each new Firebase instance-ID token and stores it as text under "refreshedtoken", the
 * same key that Signup reads back before registering; a null token is stored as "null".
 */
package com.teltera.Firebase;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.teltera.netUtils.MyPreferences;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    String refreshedToken;
    @Override
    public void onStart(Intent intent, int startId) {
        // Only delegates to the superclass; the token handling lives in onTokenRefresh.
        super.onStart(intent, startId);
    }

    @Override
    public void onTokenRefresh() {
        MyPreferences myPreferences = new MyPreferences(this);
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "Refreshed token received");
        try{
            // Any failure while saving is printed and ignored, so the stored token keeps its
            // previous value.
            myPreferences.SetPreferences("refreshedtoken", "" +refreshedToken);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
