/*
 * Handles a permission requester's outcome by kind; only kind 1 does anything, showing a long
 * toast.
 */
package requests;

import android.widget.Toast;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.RemoveUnwantedApplication;
import com.telriro.permissions.MultiplePermissionsRequester;

import app.media.MediaUtils;

/** Kind 1: the requester's denied handler; says the media can't be opened without the permission. */
public final class RequestListener implements MultiplePermissionsRequester.Handler {
    private final int kind;

    public RequestListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void handle(MultiplePermissionsRequester requester) {
        if (kind == 1) {
            // The message comes from the application instance, so it can be built without any
            // activity.
            MediaUtils.showToast(Toast.LENGTH_LONG, RemoveUnwantedApplication.getInstance().getString(R.string.permission_denied_message));
        }
    }
}
