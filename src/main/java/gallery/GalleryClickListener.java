/*
 * Acts as both a media permission callback and a permission requester handler, so one object can
 * end either flow; handle ignores the requester and runs the same kind switch as onResult.
 */
package gallery;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.telriro.permissions.MultiplePermissionsRequester;

import app.media.MediaPermissions;

/**
 * Kind 11: permission granted, MainActivity opens its saved projects. Kind 2: the requester's
 * on-granted handler, handing on to the wrapped PermissionCallback.
 */
public final class GalleryClickListener implements MediaPermissions.PermissionCallback, MultiplePermissionsRequester.Handler {
    private final Object target;
    private final int kind;

    public GalleryClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void handle(MultiplePermissionsRequester requester) {
        onResult();
    }

    @Override
    public void onResult() {
        // Kinds other than 11 and 2 do nothing. Kind 11 reuses MainActivity's own click handling
        // by passing it the saved projects button, as if that button had been tapped.
        switch (kind) {
            case 11:
                MainActivity activity = (MainActivity) target;
                activity.onClick(activity.findViewById(R.id.btn_main_view_saved_projects));
                break;
            case 2:
                ((MediaPermissions.PermissionCallback) target).onResult();
                break;
        }
    }
}
