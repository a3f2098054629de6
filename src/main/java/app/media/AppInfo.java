/*
 * Holds one launchable app: the label and icon that AppListAdapter draws, and the package and
 * class names the launch intent targets.
 */
package app.media;

import android.graphics.drawable.Drawable;

/**
 * One row of the app chooser.
 */
public final class AppInfo {
    public final String label;
    public final Drawable icon;
    public final String packageName;
    public final String className;

    public AppInfo(String label, Drawable icon, String packageName, String className) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.className = className;
    }
}
