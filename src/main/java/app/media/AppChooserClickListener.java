/*
 * Handles a tap on one row of the app chooser. It builds the launch intent from the stored action,
 * data and type, aims it at the chosen app's component, and may save that choice. It then starts
 * the app, plainly or for a result. If the start fails, it can show a dialog naming the app.
 */
package app.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.miravio.removeunwantedobject.R;

import actions.IntentFallbackAction;

/**
 * The chooser's row click: starts the picked app the way MediaUtils starts a remembered one and,
 * when "don't ask again" is ticked, remembers it as "package,class" under "action,type".
 */
public final class AppChooserClickListener implements DialogInterface.OnClickListener {
    public final CheckBox dontAskAgain;
    public final String action;
    public final String contentType;
    public final AppInfo[] apps;
    public final Intent intentToUse;
    public final Uri data;
    public final int requestCode;
    public final Context context;
    public final String errorMessage;

    public AppChooserClickListener(CheckBox dontAskAgain, String action, String contentType, AppInfo[] apps, Intent intentToUse,
                                   Uri data, int requestCode, Context context, String errorMessage) {
        this.dontAskAgain = dontAskAgain;
        this.action = action;
        this.contentType = contentType;
        this.apps = apps;
        this.intentToUse = intentToUse;
        this.data = data;
        this.requestCode = requestCode;
        this.context = context;
        this.errorMessage = errorMessage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's index into apps, so apps must be in the same order as the rows
        // AppListAdapter draws.
        AppInfo app = apps[which];
        String preferenceKey = action + "," + contentType;
        // A passed intent is reused and changed in place, so its extras stay; without one a blank
        // intent is built.
        Intent launchIntent = intentToUse == null ? new Intent() : intentToUse;
        launchIntent.setAction(action);
        // setData and setType each clear the other, so setDataAndType is the only way to keep
        // both. contentType must not be null; an empty one means no type.
        if (data != null && contentType.length() > 0) {
            launchIntent.setDataAndType(data, contentType);
        } else if (data != null) {
            launchIntent.setData(data);
        } else if (contentType.length() > 0) {
            launchIntent.setType(contentType);
        }
        launchIntent.setClassName(app.packageName, app.className);
        // setFlags replaces any flags the passed intent held, leaving only read-URI permission so
        // the chosen app can open the data.
        launchIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (dontAskAgain.isChecked()) {
            PreferenceStore.setPreferenceValue(app.packageName + "," + app.className, preferenceKey);
        }
        try {
            // -1 means no result is wanted. Any other code needs context to be an Activity, or the
            // cast throws.
            if (requestCode == -1) {
                context.startActivity(launchIntent);
            } else {
                ((Activity) context).startActivityForResult(launchIntent, requestCode);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            // errorMessage is a format with one %s for the app label, and an empty one means a
            // failed start shows nothing. The title is empty, so the dialog has none, and its
            // button runs IntentFallbackAction with the same preference key.
            if (errorMessage.length() > 0) {
                DialogHelper.showDialog(context, "", String.format(errorMessage, app.label),
                        context.getString(R.string.title_ok), new IntentFallbackAction(preferenceKey, 2));
            }
        }
    }
}
