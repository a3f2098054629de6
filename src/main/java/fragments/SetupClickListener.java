/*
 * Lets an overlay report to its host, here RemoveObjectFragment, without knowing its type.
 */
package fragments;

/**
 * Told by the overlays when their selection appears or goes away.
 */
public interface SetupClickListener {
    void onSelectionChanged(boolean selected);
}
