// Stand-in for the helper SDK's rate helper: shows its plain rate prompt.
package com.telriro.premiumhelper.ui.rate;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

public class RateHelper {

    public enum RateMode {NONE, ALL, VALIDATE_INTENT}

    public interface Callback {
        void onFinished(boolean positive);
    }

    /** Shows the rate prompt; the callback runs when it closes. */
    public static void d(Activity activity, Callback callback) {
        i_2 dialog = new i_2();
        dialog.callback = callback;
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "RateDialog");
    }
}
