/*
 * Picks the storage or media read permissions that match the running Android API level and checks
 * them against an activity, using c_2.a as the test for each permission. getMediaPermissions and
 * hasMediaPermissions branch on the same four API ranges, so the set that is checked matches the
 * set that is requested. requestMediaPermissions wires the caller's callback and the activity into
 * handler objects on a MultiplePermissionsRequester, then calls its i method once all four
 * handlers are attached.
 */
package app.media;

import android.Manifest;
import android.os.Build;

import com.miravio.removeunwantedobject.activities.BaseActivity;
import com.telriro.permissions.MultiplePermissionsRequester;
import com.telriro.permissions.c_2;

import denial.DeniedHandler;
import gallery.GalleryClickListener;
import requests.RequestListener;

public final class MediaPermissions {

    /**
     * Callback with no arguments; requestMediaPermissions hands it to the requester only wrapped
     * in a GalleryClickListener.
     */
    public interface PermissionCallback {
        void onResult();
    }

    /**
     * API 34 and up adds the user-selected visual media permission to the image and video pair;
     * API 33 uses that pair alone; API 30 to 32 use only external read; anything lower asks for
     * external write as well as read.
     */
    public static String[] getMediaPermissions() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        }
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean hasMediaPermissions(BaseActivity activity) {
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 34 and up one passing permission is enough, so access limited to user-selected
        // items counts; on lower levels every permission in the set must pass.
        if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            boolean images = c_2.a(activity, Manifest.permission.READ_MEDIA_IMAGES);
            boolean video = c_2.a(activity, Manifest.permission.READ_MEDIA_VIDEO);
            boolean userSelected = c_2.a(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            return images || video || userSelected;
        }
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            return hasAllPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO});
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            return c_2.a(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return hasAllPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Stops at the first permission for which c_2.a is false; an empty array gives true.
     */
    public static boolean hasAllPermissions(BaseActivity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!c_2.a(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestMediaPermissions(BaseActivity activity, final MultiplePermissionsRequester requester,
                                               final PermissionCallback callback) {
        // All four handlers are set before requester.i() runs, so moving that call above them
        // would run it before they are attached.
        requester.k(new GalleryClickListener(callback, 2));
        requester.m(new ActionCallback(0, activity, requester));
        requester.j(new RequestListener(1));
        requester.l(new DeniedHandler(activity, 1));
        requester.i();
    }
}
