/*
 * Permission-denial callback for MultiplePermissionsRequester. When built with kind 1 it shows a
 * dialog whose positive button opens this app's system details page, while cancel just closes the
 * dialog.
 */
package denial;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.BaseActivity;
import com.telriro.permissions.MultiplePermissionsRequester;

/**
 * Kind 1: the requester's permanently-denied handler; offers the app's system settings, where the
 * permission can still be granted.
 */
public final class DeniedHandler implements MultiplePermissionsRequester.Handler {
    private final BaseActivity activity;
    /**
     * Only 1 triggers anything; handle ignores every other kind.
     */
    private final int kind;

    public DeniedHandler(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handle(MultiplePermissionsRequester requester) {
        if (kind == 1) {
            // The package URI makes ACTION_APPLICATION_DETAILS_SETTINGS open this app's own page
            // rather than the general settings list.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.permission_settings_message)
                    .setPositiveButton(R.string.permission_settings_button, (dialog, which) -> activity.startActivity(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
