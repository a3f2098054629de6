/*
 * Builds AlertDialogs on the given context, which has to be one that can show a dialog window,
 * such as an Activity.
 */
package app.media;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogHelper {
    /**
     * A dialog with one button that runs action; an empty title shows none. It can't be cancelled,
     * so the action always runs (callers finish their screen or forget a setting in it).
     */
    public static void showDialog(Context context, String title, String message, String button, Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(button, (dialog, which) -> action.run());
        // A null title and an empty title both show no title.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static void showMessage(Context context, String message, String button) {
        // Unlike showDialog, this dialog can be cancelled and its button only closes it, so
        // nothing runs after it.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, null).show();
    }
}
