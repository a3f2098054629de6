// Stand-in for the helper SDK's remote configuration: fixed defaults, no network.
package com.telriro.premiumhelper.configuration;

import com.telriro.premiumhelper.ui.rate.RateHelper;

public class Configuration {
    /** Rate prompt on leaving the app enabled. */
    public static final Param<Boolean> C = new Param<>(true);
    /** Who gets the rate prompt on leaving: users who answered it positively. */
    public static final Param<RateHelper.RateMode> w = new Param<>(RateHelper.RateMode.VALIDATE_INTENT);

    public boolean h(Param<Boolean> param) {
        return param.value;
    }

    public <T> T g(Param<T> param) {
        return param.value;
    }

    public static final class Param<T> {
        final T value;

        Param(T value) {
            this.value = value;
        }
    }
}
