// Stand-in for the helper SDK's preference reader.
package com.telriro.premiumhelper.configuration;

import android.content.SharedPreferences;

public class a_2 {
    public static class a_3 {
        public static String a(SharedPreferences prefs, String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }
    }
}
