/*
 * Click listener that finishes whatever it was given: target must be an Activity, since onClick
 * casts it and calls finish.
 */
package dialogs;

import android.app.Activity;
import android.view.View;

/**
 * kind 3: the editor's back button leaves it without a result.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final Object target;

    public ViewClickListener(Object target, int kind) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        ((Activity) target).finish();
    }
}
