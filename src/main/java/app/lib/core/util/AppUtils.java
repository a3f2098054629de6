/*
 * Thin static wrappers over PreferenceStore for the premium flag and other values, with logging
 * and error reporting.
 */
package app.lib.core.util;

import android.util.Log;

import app.media.PreferenceStore;
import reporting.ErrorReporter;

public final class AppUtils {
    private static final int PREMIUM = 98766522;
    private static final int NOT_PREMIUM = 198766;

    /** 98766522 premium, 198766 not. */
    public static void setPremiumState(int state) {
        savePreference("premium_state", state);
    }

    public static boolean isPremium() {
        // Any stored value other than 98766522, including none at all (198766 by default), reads
        // as not premium. The Integer default makes the read return an Integer.
        return (Integer) getPreference("premium_state", NOT_PREMIUM) == PREMIUM;
    }

    /** The default's type picks the type read. */
    public static Object getPreference(String key, Object defaultValue) {
        // The store takes the default first and the key second.
        return PreferenceStore.getPreferenceValue(defaultValue, key);
    }

    public static void savePreference(String key, Object value) {
        PreferenceStore.setPreferenceValue(value, key);
    }

    public static void logMessage(String message) {
        Log.i("RemoveUnwanted", message);
    }

    public static void logException(Exception exception) {
        ErrorReporter.getInstance().report(exception);
    }
}
