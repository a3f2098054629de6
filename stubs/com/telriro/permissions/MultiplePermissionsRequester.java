// Stand-in for the helper SDK's permission requester: the real Android permission request,
// with handlers for granted, rationale, denied and permanently denied.
package com.telriro.permissions;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.Map;

public class MultiplePermissionsRequester {

    public interface Handler {
        void handle(MultiplePermissionsRequester requester);
    }

    private final AppCompatActivity activity;
    private final String[] permissions;
    private final ActivityResultLauncher<String[]> launcher;
    private Handler granted, rationale, denied, permanentlyDenied;

    /** Must be made before the activity is started (in onCreate). */
    public MultiplePermissionsRequester(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
        this.launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
    }

    public MultiplePermissionsRequester k(Handler onGranted) {
        granted = onGranted;
        return this;
    }

    public MultiplePermissionsRequester m(Handler onRationale) {
        rationale = onRationale;
        return this;
    }

    public MultiplePermissionsRequester j(Handler onDenied) {
        denied = onDenied;
        return this;
    }

    public MultiplePermissionsRequester l(Handler onPermanentlyDenied) {
        permanentlyDenied = onPermanentlyDenied;
        return this;
    }

    /** Requests the permissions: the rationale handler first when Android asks for one. */
    public void i() {
        if (allGranted()) {
            call(granted);
        } else if (rationale != null && shouldShowRationale()) {
            rationale.handle(this);
        } else {
            requestNow();
        }
    }

    /** Shows the system request (after the rationale was shown). */
    public void requestNow() {
        launcher.launch(permissions);
    }

    private void onResult(Map<String, Boolean> result) {
        if (allGranted()) {
            call(granted);
        } else if (permanentlyDenied != null && !shouldShowRationale()) {
            permanentlyDenied.handle(this);
        } else {
            call(denied);
        }
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (!c_2.a(activity, permission)) return false;
        }
        return true;
    }

    private boolean shouldShowRationale() {
        for (String permission : permissions) {
            if (!c_2.a(activity, permission) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) return true;
        }
        return false;
    }

    private void call(Handler handler) {
        if (handler != null) handler.handle(this);
    }
}
