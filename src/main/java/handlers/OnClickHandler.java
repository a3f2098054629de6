/*
 * Routes two different taps through one listener chosen by kind; target must be an
 * EditMediaActivity for kind 4 and a ControlFragment otherwise.
 */
package handlers;

import android.view.View;

import com.miravio.removeunwantedobject.activities.EditMediaActivity;

import fragments.ControlFragment;

/**
 * kind 4: the part select card of EditMediaActivity opens the selected object's time ranges;
 * kind 1: the ControlFragment's reset puts the objects aside until resume.
 */
public final class OnClickHandler implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public OnClickHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 4) {
            ((EditMediaActivity) target).showDurationDialog();
        } else {
            // Every kind other than 4 lands here. The fragment's activity must be an
            // EditMediaActivity; action 97 runs first, then the buttons are updated with 94 and
            // after that 95.
            EditMediaActivity activity = (EditMediaActivity) ((ControlFragment) target).requireActivity();
            activity.handleAction(97);
            activity.updateControlButtons(94);
            activity.updateControlButtons(95);
        }
    }
}
