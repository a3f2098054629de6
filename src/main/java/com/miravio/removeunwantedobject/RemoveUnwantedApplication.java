/*
 * Keeps a static reference to the application and a Handler on the main looper, and sets up the
 * premium helper at start.
 */
package com.miravio.removeunwantedobject;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telriro.premiumhelper.PremiumHelper;

public class RemoveUnwantedApplication extends Application {

    private static RemoveUnwantedApplication instance;

    public Handler handler;
    /** The last toast shown, so a new one can replace it. */
    public Toast toast;

    public static RemoveUnwantedApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because getInstance and runOnMainThread depend on it and would see null
        // before onCreate runs.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        PremiumHelper.init(this);
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once. On any other thread it is queued on the
        // main looper, and the caller does not wait for it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            instance.handler.post(runnable);
        }
    }

    /** Readies the ads of this session (users without premium): none to ready in this build. */
    public static void prepareAds() {
    }
}
