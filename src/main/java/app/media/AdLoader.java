/*
 * Wraps the helper's banner load in a Single, so nothing loads until something subscribes, and an
 * exception from the load reaches the subscriber as an error.
 */
package app.media;

import android.view.View;

import com.telriro.ads.config.PHAdSize;
import com.telriro.premiumhelper.PremiumHelper;

import io.reactivex.Single;

/** Loads a banner of the given size through the ad helper when subscribed. */
public final class AdLoader {

    public static Single<View> load(PHAdSize size) {
        return Single.fromCallable(() -> PremiumHelper.getInstance().loadBanner(size));
    }
}
