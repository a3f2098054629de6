// Stand-in for the helper SDK's banner size (width and height in dp).
package com.telriro.ads.config;

import android.app.Activity;
import android.util.DisplayMetrics;

public class PHAdSize {
    public static final PHAdSize MEDIUM_RECTANGLE = new PHAdSize(300, 250);

    public final int width;
    public final int height;

    public PHAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A full-width banner, 50 dp high. */
    public static PHAdSize adaptiveAnchoredBanner(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new PHAdSize((int) (metrics.widthPixels / metrics.density), 50);
    }
}
