/*
 * It records when the user left, then opens the app's store page, trying the store app link first
 * and the web page second.
 */
package app.lib.core.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.miravio.removeunwantedobject.activities.ReviewAppActivity;

import java.util.Date;

/**
 * The review button: notes when the user left for the store and opens this app's store page for
 * request 622 (ReviewAppActivity measures the time away when it returns).
 */
public final class ReviewClickListener implements View.OnClickListener {
    public final ReviewAppActivity activity;

    public ReviewClickListener(ReviewAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String packageName = activity.getPackageName();
        // The time is taken before leaving, so the measured time away includes the store visit.
        activity.lastStoreVisitTime = new Date().getTime();
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)), 622);
        } catch (ActivityNotFoundException e) {
            try {
                // The web page is used only when no app handles the store link.
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), 622);
            } catch (ActivityNotFoundException noBrowser) {
                // When neither opens, 0 marks that no visit took place.
                activity.lastStoreVisitTime = 0;
            }
        }
    }
}
