/*
 * Forwards a tool button tap to ControlFragment.selectTool with a mode chosen by kind.
 */
package fragments;

import android.view.View;

/**
 * Tool buttons of the ControlFragment: kind 1 the rectangle, kind 0 the pencil.
 */
public final class OptionClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public OptionClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Only kind 1 gives 90; any other kind gives 89, and target must be a ControlFragment or the
     * cast throws.
     */
    @Override
    public void onClick(View view) {
        ((ControlFragment) target).selectTool(view, kind == 1 ? 90 : 89);
    }
}
