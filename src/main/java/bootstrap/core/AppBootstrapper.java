/*
 * Sets a static flag on SplashScreenActivity before MainActivity creates itself, so the splash
 * counts as shown for the rest of this process.
 */
package bootstrap.core;

import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.activities.SplashScreenActivity;

/**
 * Runs before MainActivity's super.onCreate. MainActivity may start without the splash (shared
 * media); a later launch then brings it to the front instead of running the splash again.
 */
public final class AppBootstrapper {

    public static void attach(MainActivity activity) {
        SplashScreenActivity.splashShown = true;
    }
}
