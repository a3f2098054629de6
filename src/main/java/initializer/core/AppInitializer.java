/*
 * Reads is_dark_mode, falling back to MODE_NIGHT_NO, and sets it as AppCompat's default night
 * mode.
 */
package initializer.core;

import androidx.appcompat.app.AppCompatDelegate;

import com.miravio.removeunwantedobject.activities.MainActivity;

import app.media.PreferenceStore;

/** Runs before MainActivity's super.onCreate: applies the night mode kept in is_dark_mode. */
public final class AppInitializer {

    public static void process(MainActivity activity) {
        // The stored value is unboxed as an Integer, so it must have been saved as one.
        int mode = (Integer) PreferenceStore.getPreferenceValue(AppCompatDelegate.MODE_NIGHT_NO, "is_dark_mode");
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
