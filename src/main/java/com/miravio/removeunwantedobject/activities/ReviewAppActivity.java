/*
 * Shows a rating screen with a tinted star bar and hands back and review taps to listener objects
 * built around this activity. When a result arrives for request code 622, it turns
 * lastStoreVisitTime from a start timestamp into elapsed milliseconds. If more than 10 seconds
 * passed, it saves a review preference, and it closes either way. The timestamp is carried across
 * recreation through the saved instance state, so a rebuilt activity can still do the timing.
 */
package com.miravio.removeunwantedobject.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.RatingBar;

import app.lib.core.ui.BackClickListener;
import app.lib.core.ui.ReviewClickListener;
import app.lib.core.util.AppUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.miravio.removeunwantedobject.R;

import java.util.Date;

public class ReviewAppActivity extends AppCompatActivity {

    /**
     * Epoch milliseconds of a start moment, or 0 when none is known; onActivityResult overwrites
     * it with an elapsed duration.
     */
    public long lastStoreVisitTime;

    /**
     * Before Lollipop the colour is applied as an SRC_IN colour filter, which keeps the drawable's
     * shape and replaces its colour.
     */
    public final void tintDrawable(Drawable drawable, int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 622) {
            if (lastStoreVisitTime > 0) {
                // Example: a start of 1,000,000 and a return at 1,012,500 gives 12,500 ms, above
                // the 10,000 limit, so the flag is saved.
                lastStoreVisitTime = (new Date()).getTime() - lastStoreVisitTime;
                if (lastStoreVisitTime > 10000) {
                    AppUtils.savePreference("PreferenceReviewSubmitted", true);
                }
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_review_app);

        if (savedInstanceState != null && savedInstanceState.containsKey("googlePlayStoreActivityTime")) {
            lastStoreVisitTime = savedInstanceState.getLong("googlePlayStoreActivityTime");
        }

        RatingBar ratingBar = findViewById(R.id.rating_bar);
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        tintDrawable(stars.getDrawable(2), ContextCompat.getColor(this, R.color.colorAccent)); // Filled Star
        tintDrawable(stars.getDrawable(1), ContextCompat.getColor(this, R.color.alto)); // Half Filled
        tintDrawable(stars.getDrawable(0), ContextCompat.getColor(this, R.color.alto)); // Blank Star

        findViewById(R.id.img_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.rl_review).setOnClickListener(new ReviewClickListener(this));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (lastStoreVisitTime != 0) {
            outState.putLong("googlePlayStoreActivityTime", lastStoreVisitTime);
        }

    }
}
