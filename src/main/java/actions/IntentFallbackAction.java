/*
 * When run, it clears a stored preference by writing an empty string under preferenceKey.
 */
package actions;

import app.media.PreferenceStore;

/**
 * Runs when a remembered app could not be started: forgets it, so the next request shows the
 * chooser again. The only kind constructed is 2.
 */
public final class IntentFallbackAction implements Runnable {
    public final String preferenceKey;

    public IntentFallbackAction(String preferenceKey, int kind) {
        this.preferenceKey = preferenceKey;
    }

    @Override
    public final void run() {
        // The value comes first and the key second in this call.
        PreferenceStore.setPreferenceValue("", preferenceKey);
    }
}
