// Stand-in for the consent SDK's ConsentInformation: no network; the update reports that no
// consent is needed.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class ConsentInformation {

    public interface UpdateListener {
        void onUpdated(boolean consentRequired);
    }

    private static ConsentInformation instance;
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConsentInformation d(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    /** Whether this device is a registered test device: none are registered. */
    public boolean f() {
        return false;
    }

    /** The hashed device id (MD5 of the Android id, upper-case hex). */
    public String c() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    public static class ConsentInfoUpdateTask {
        private final UpdateListener listener;

        /**
         * url and publisherIds are ignored here, whereas the library's task requests consent
         * status for them.
         */
        public ConsentInfoUpdateTask(String url, ConsentInformation information, List<String> publisherIds, UpdateListener listener) {
            this.listener = listener;
        }

        public void execute(Void... params) {
            // No request is made: the listener always hears, on the main looper, that consent is
            // not required.
            new Handler(Looper.getMainLooper()).post(() -> listener.onUpdated(false));
        }
    }
}
