/*
 * A one-time layout listener: it reads main_content's width, which is zero before layout, and
 * passes fitHeaderText that width minus a margin.
 */
package com.miravio.removeunwantedobject.activities;

import android.view.View;
import android.view.ViewTreeObserver;

import com.miravio.removeunwantedobject.R;

/** Fits MainActivity's header texts once main_content has its width, then removes itself. */
public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final MainActivity activity;

    public LayoutReadyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        View mainLayout = activity.findViewById(R.id.main_content);
        // Removed first, so the fit runs once and not on every later layout pass.
        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // For example, a width of 1080 px and a margin of 48 px leave 1032 px for the header text.
        activity.fitHeaderText(mainLayout.getWidth()
                - (int) activity.getResources().getDimension(R.dimen.main_activity_footer_margin_text_header_top));
    }
}
