/*
 * Runs one of two deferred actions chosen by mode. Mode 0 stores an empty string under the
 * preference key held in target. Any other mode treats target as an EditMediaActivityTablets: it
 * re-applies the frame layout parameters from the activity's layout helper to one view, then
 * refreshes the activity's remove-object fragment.
 */
package app.media;

import android.widget.FrameLayout;

import com.miravio.removeunwantedobject.activities.EditMediaActivityTablets;

import fragments.RemoveObjectFragment;

public final class SettingsLayoutRunnable implements Runnable {
    public final int mode;
    /**
     * Its type depends on mode, a key String for 0 and the activity otherwise; a mismatch fails
     * with ClassCastException in run.
     */
    public final Object target;

    public SettingsLayoutRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PreferenceStore.setPreferenceValue("", (String) this.target);
                return;
            default:
                EditMediaActivityTablets editMediaActivityTablets = (EditMediaActivityTablets) this.target;
                FrameLayout.LayoutParams params = editMediaActivityTablets.layoutHelper.getFrameLayoutParams();
                editMediaActivityTablets.findViewById(2131362203).setLayoutParams(params);
                // requestLayout makes the new params take effect in the next layout pass; the
                // refresh is skipped while the activity's removeObjectFragment field is null.
                editMediaActivityTablets.findViewById(2131362203).requestLayout();
                RemoveObjectFragment removeObjectFragment = editMediaActivityTablets.removeObjectFragment;
                if (removeObjectFragment != null) {
                    removeObjectFragment.refresh();
                    return;
                }
                return;
        }
    }
}
