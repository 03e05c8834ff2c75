package com.teltera.netUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in one private preferences file. A user is logged in while "u_id" holds a
 * value.
 */
public class MyPreferences {
    private static final String PREF_NAME = "teltera_pref";
    private SharedPreferences preferences;

    public MyPreferences(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // Unset keys read as "", never null.
    public String GetPreferences(String key) {
        return preferences.getString(key, "");
    }

    public void SetPreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean IsLogin() {
        return !GetPreferences("u_id").equals("");
    }
}
