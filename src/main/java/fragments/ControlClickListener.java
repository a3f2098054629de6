/*
 * Click listener for ControlFragment buttons that reaches the host activity through the fragment.
 * Kind 0 sends action 98, then refreshes buttons 96 and 93 in that order. Every other kind asks
 * the activity, which must implement EditMediaCallback, to undo.
 */
package fragments;

import callbacks.EditMediaCallback;

import android.view.View;

import com.miravio.removeunwantedobject.activities.EditMediaActivity;

/**
 * ControlFragment buttons: kind 0 resume (the objects put aside by reset come back), kind 1 undo.
 */
public final class ControlClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ControlClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // target must be a ControlFragment that is attached to an activity.
        ControlFragment fragment = (ControlFragment) target;
        if (kind == 0) {
            EditMediaActivity activity = (EditMediaActivity) fragment.requireActivity();
            activity.handleAction(98);
            activity.updateControlButtons(96);
            activity.updateControlButtons(93);
        } else {
            ((EditMediaCallback) fragment.requireActivity()).undoLastObject();
        }
    }
}
