// Stand-in for the helper SDK's static entry points: not premium, no interstitials.
package com.telriro.premiumhelper;

import android.app.Activity;
import android.widget.Toast;

public class c_2 {

    /** Whether the user has premium: the stand-in store sells nothing. */
    public static boolean b() {
        return false;
    }

    /** Shows an interstitial on leaving a screen: none in the stand-in. */
    public static void c(Activity activity) {
    }

    public static class a_2 {
        /** Shows an interstitial before the next screen: none in the stand-in. */
        public static void a(Activity activity) {
        }
    }

    public static class b_2 {
        /** Opens the ad consent settings: the stand-in has no consent form. */
        public static void a(Activity activity) {
            Toast.makeText(activity, "No ad consent settings in this build", Toast.LENGTH_SHORT).show();
        }
    }
}
