/*
 * Closes the review screen when its back button is pressed.
 */
package app.lib.core.ui;

import android.view.View;

import com.miravio.removeunwantedobject.activities.ReviewAppActivity;

/** The review screen's back button: closes the screen. */
public final class BackClickListener implements View.OnClickListener {
    public final ReviewAppActivity activity;

    public BackClickListener(ReviewAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
