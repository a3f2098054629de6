package reporting;

import com.miravio.removeunwantedobject.activities.MainActivity;

import app.media.MediaPermissions;

/** Kind 6: once media permission is granted, opens the media shared by MainActivity's new intent. */
public final class NewIntentListener implements MediaPermissions.PermissionCallback {
    private final MainActivity activity;
    private final int kind;

    public NewIntentListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onResult() {
        if (kind == 6) {
            activity.handleSharedMedia(activity.getIntent());
        }
    }
}
