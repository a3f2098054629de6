/*
 * It records the consent answer on the splash and sets the state its timer waits for.
 */
package app.lib.core.ui;

import com.google.ads.consent.ConsentInformation;
import com.miravio.removeunwantedobject.activities.SplashScreenActivity;

import app.lib.core.util.AppUtils;

/**
 * Settles the splash's consent state: 106 no consent needed (kept, later launches skip the
 * request), 104 consent needed. The answer is kept in pendingResult.
 */
public final class ConsentUpdateListener implements ConsentInformation.UpdateListener {
    private final SplashScreenActivity activity;

    public ConsentUpdateListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdated(boolean consentRequired) {
        activity.pendingResult = consentRequired;
        if (consentRequired) {
            // Only the no-consent answer is stored, so the request is made again on each launch
            // while consent is needed.
            activity.gdprConsentState = 104;
        } else {
            AppUtils.savePreference("gdpr_consent", 106);
            activity.gdprConsentState = 106;
        }
    }
}
