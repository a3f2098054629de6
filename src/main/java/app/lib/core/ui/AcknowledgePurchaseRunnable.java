/*
 * It acknowledges a purchase token through the splash's billing client and, in the callback, ends
 * the connection. It then either marks premium and switches to MainActivity or hands over to the
 * consent and load path.
 */
package app.lib.core.ui;

import android.content.Intent;

import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.activities.SplashScreenActivity;

import app.lib.core.util.AppUtils;

/**
 * Acknowledges a purchase whose signature was checked. Acknowledged: premium, MainActivity opens.
 * Refused: the splash goes on as for a user without premium.
 */
public final class AcknowledgePurchaseRunnable implements Runnable {
    private final SplashScreenActivity activity;
    private final String token;

    public AcknowledgePurchaseRunnable(SplashScreenActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void run() {
        activity.billingClient.acknowledge(token, result -> {
            // The billing connection is ended whatever the outcome.
            activity.onBillingCheckFinished();
            // The result code 0 is the only one treated as success.
            if (result.a == 0) {
                AppUtils.setPremiumState(98766522);
                activity.finish();
                activity.startActivity(new Intent(activity, MainActivity.class));
            } else {
                // Any other code falls back to the consent and loading path of the splash.
                activity.requestConsentAndLoad();
            }
        });
    }
}
