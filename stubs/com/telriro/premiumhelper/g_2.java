// Stand-in for the helper SDK's "rate flow finished" callback: leaves the activity afterwards.
package com.telriro.premiumhelper;

import android.app.Activity;

import com.telriro.premiumhelper.ui.rate.RateHelper;

public class g_2 implements RateHelper.Callback {
    private final Activity activity;
    private final PremiumHelper premiumHelper;

    public g_2(Activity activity, PremiumHelper premiumHelper) {
        this.activity = activity;
        this.premiumHelper = premiumHelper;
    }

    @Override
    public void onFinished(boolean positive) {
        if (premiumHelper.z.m(activity)) {
            activity.finish();
        }
    }
}
