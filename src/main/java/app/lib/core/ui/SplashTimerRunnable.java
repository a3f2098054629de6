/*
 * It is posted on the app handler and checks the splash's consent state and elapsed time. It moves
 * on to MainActivity or posts itself again 200 ms later.
 */
package app.lib.core.ui;

import android.content.Intent;

import com.miravio.removeunwantedobject.RemoveUnwantedApplication;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.activities.SplashScreenActivity;

import java.util.Date;

/**
 * Opens MainActivity and closes the splash once consent is settled (or after 10 s without an
 * answer); until then it checks again every 200 ms.
 */
public final class SplashTimerRunnable implements Runnable {
    private final SplashScreenActivity activity;

    public SplashTimerRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A finishing splash ends the chain without starting anything.
        if (activity.isFinishing()) {
            return;
        }
        // A nonzero state means consent is settled. Otherwise, with startTime at 0 ms, the check
        // at 10 200 ms is the first past 10 000 and moves on anyway.
        if (activity.gdprConsentState != 0 || new Date().getTime() - activity.startTime > 10000) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        } else {
            // The same instance is reposted, so the chain is always the same runnable.
            RemoveUnwantedApplication.getInstance().handler.postDelayed(this, 200);
        }
    }
}
