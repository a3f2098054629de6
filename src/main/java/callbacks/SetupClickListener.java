/*
 * A permission callback: for kind 6 it hands MainActivity's current intent to handleSharedMedia,
 * and for any other kind it does nothing.
 */
package callbacks;

import com.miravio.removeunwantedobject.activities.MainActivity;

import app.media.MediaPermissions;

/** Kind 6: once media permission is granted, opens the media shared to MainActivity (at start or by a new intent). */
public final class SetupClickListener implements MediaPermissions.PermissionCallback {
    private final MainActivity activity;
    private final int kind;

    public SetupClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onResult() {
        if (kind == 6) {
            // getIntent returns the newest intent only if the activity stored it with setIntent
            // when it arrived.
            activity.handleSharedMedia(activity.getIntent());
        }
    }
}
