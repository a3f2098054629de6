/*
 * One callback type serves two roles chosen by kind: it answers MediaPermissions or is the handler
 * given to a MultiplePermissionsRequester. first and second are cast to what that kind needs.
 */
package app.media;

import android.app.AlertDialog;
import android.view.View;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.BaseActivity;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.telriro.permissions.MultiplePermissionsRequester;

/**
 * Kind 7: permission granted, MainActivity starts editing from the clicked button (second).
 * Kind 0: the permission rationale on the activity (first); OK asks again through the requester
 * (second).
 */
public final class ActionCallback implements MediaPermissions.PermissionCallback, MultiplePermissionsRequester.Handler {
    private final int kind;
    private final Object first;
    private final Object second;

    public ActionCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void handle(MultiplePermissionsRequester requester) {
        // A requester event runs the same kind logic as a permission result.
        onResult();
    }

    @Override
    public void onResult() {
        // Kinds other than 7 and 0 do nothing.
        switch (kind) {
            case 7:
                ((MainActivity) first).startEditing((View) second);
                break;
            case 0:
                // OK asks for the permissions again through the requester, and cancel only closes
                // the dialog.
                new AlertDialog.Builder((BaseActivity) first)
                        .setMessage(R.string.permission_rationale_message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> ((MultiplePermissionsRequester) second).requestNow())
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
        }
    }
}
