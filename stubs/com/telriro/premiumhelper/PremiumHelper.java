// Stand-in for the ad/rate/premium helper SDK's PremiumHelper: no ads network (banners are plain
// placeholders), no purchases, rating and privacy through plain intents.
package com.telriro.premiumhelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.telriro.ads.config.PHAdSize;
import com.telriro.premiumhelper.configuration.Configuration;
import com.telriro.premiumhelper.ui.rate.RateBarDialog;

public class PremiumHelper {

    public static final String PRIVACY_POLICY_URL = "https://example.com/privacy-policy";
    private static PremiumHelper instance;

    public final Context context;
    public final SharedPreferences prefs;
    public final Rating o;
    public final ExitAds z = new ExitAds();
    public final Preferences h = new Preferences();
    public final Analytics j = new Analytics();

    private PremiumHelper(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("premium_helper_data", Context.MODE_PRIVATE);
        this.o = new Rating(new Configuration(), prefs);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PremiumHelper(context);
        }
    }

    public static PremiumHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PremiumHelper.init was not called");
        }
        return instance;
    }

    /** The next return to the app is the app's own doing: no app-open ad for it (there are none). */
    public void g() {
    }

    /** Whether a privacy policy is configured. */
    public boolean h() {
        return PRIVACY_POLICY_URL.length() > 0;
    }

    /** Opens the privacy policy. */
    public void l(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL)));
        } catch (ActivityNotFoundException e) {
            Log.w("PremiumHelper", "no browser", e);
        }
    }

    /** A plain placeholder of the banner's size. */
    public View loadBanner(PHAdSize size) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.DKGRAY);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setLayoutParams(new FrameLayout.LayoutParams((int) (size.width * density), (int) (size.height * density), Gravity.CENTER));
        return banner;
    }

    /** Offers premium: the stand-in store sells nothing, so it only says so. */
    public void offerPremium(Activity activity) {
        Toast.makeText(activity, "Premium is not available in this build", Toast.LENGTH_SHORT).show();
    }

    public static class Rating {
        public final Configuration a;
        public final SharedPreferences b;

        Rating(Configuration a, SharedPreferences b) {
            this.a = a;
            this.b = b;
        }

        /** Shows the rate-bar dialog. */
        public void f(FragmentManager fm, int theme, String source, Object listener) {
            new RateBarDialog().show(fm, "RateBarDialog");
        }
    }

    public static class ExitAds {
        /** Shows an exit ad if one is ready (never, here); true means the caller may finish. */
        public boolean m(Activity activity) {
            return true;
        }
    }

    public class Preferences {
        /** Stores the user's answer to the rate prompt. */
        public void l(String rateIntent) {
            prefs.edit().putString("rate_intent", rateIntent).apply();
        }
    }

    public static class Analytics {
        public void r(String event) {
            Log.i("PremiumHelper", "event " + event);
        }
    }
}
