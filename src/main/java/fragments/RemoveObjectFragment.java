/*
 * Hosts a rectangle overlay and a pencil overlay stacked over the media and decides which one gets
 * touches. onCreateView points both overlays' listener at this fragment and their editorListener
 * at the activity, then applies the stored mode. setMode and refresh may run before the view
 * exists; then only the field changes, and onCreateView applies it later. Once the view exists the
 * activity is told the fragment is ready, and selection changes become a control button update for
 * EditMediaActivity.
 */
package fragments;

import base.BaseFragment;

import callbacks.EditMediaCallback;
import callbacks.RemoveObjectCallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.EditMediaActivity;
import com.miravio.removeunwantedobject.components.overlayview.PencilOverlayView;
import com.miravio.removeunwantedobject.components.overlayview.RectangleOverlayView;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;

import java.util.ArrayList;

/**
 * The two overlays over the media: rectangles (mode 90) or pencil strokes (89, and 92). Objects
 * put aside by a reset wait in pendingObjects until resume.
 */
public class RemoveObjectFragment extends BaseFragment implements SetupClickListener {
    public View rootView;
    public int nextId;
    /**
     * Starts at 90, so a fresh fragment takes rectangles until setMode picks another mode.
     */
    public int mode = 90;
    public ArrayList<RemoveObjectsModel> pendingObjects;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_remove_object, container, false);
        RectangleOverlayView rectangle = rootView.findViewById(R.id.rectangle_overlay_view_remove_object);
        PencilOverlayView pencil = rootView.findViewById(R.id.pencil_overlay_view_remove_object);
        rectangle.listener = this;
        pencil.listener = this;
        // The hosting activity must implement RemoveObjectCallback, or these casts throw while the
        // view is created.
        rectangle.editorListener = (RemoveObjectCallback) getActivity();
        pencil.editorListener = (RemoveObjectCallback) getActivity();
        setMode(mode);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EditMediaCallback) requireActivity()).onComponentReady(RemoveObjectFragment.class.getName());
    }

    /** The rectangles: the kept ones, then the current one. */
    public ArrayList<RemoveObjectsModel> collectObjects() {
        ArrayList<RemoveObjectsModel> objects = new ArrayList<>();
        // Before onCreateView there is no overlay to read, so the result is an empty list rather
        // than null.
        if (rootView != null) {
            RectangleOverlayView rectangle = rootView.findViewById(R.id.rectangle_overlay_view_remove_object);
            objects.addAll(rectangle.boundingRects);
            if (rectangle.getCurrentRect() != null) {
                objects.add(rectangle.getCurrentRect());
            }
        }
        return objects;
    }

    public void refresh() {
        // Re-applies the stored mode to the current views, for example after they were recreated.
        setMode(mode);
    }

    /** Touches go to the rectangle overlay in mode 90, to the pencil overlay otherwise. */
    public void setMode(int mode) {
        this.mode = mode;
        if (rootView != null) {
            rootView.findViewById(R.id.rectangle_overlay_view_remove_object).setEnabled(mode == 90);
            rootView.findViewById(R.id.pencil_overlay_view_remove_object).setEnabled(mode != 90);
            // Both overlays are invalidated so each redraws with its new enabled state.
            rootView.findViewById(R.id.rectangle_overlay_view_remove_object).invalidate();
            rootView.findViewById(R.id.pencil_overlay_view_remove_object).invalidate();
        }
    }

    /** The reset button shows while there is an object. */
    @Override
    public void onSelectionChanged(boolean selected) {
        PencilOverlayView pencil = rootView.findViewById(R.id.pencil_overlay_view_remove_object);
        // Any trace counts: with nothing selected, one kept rectangle or one finished pencil path
        // still gives 93, and only a fully empty canvas gives 94.
        boolean any = selected || !collectObjects().isEmpty() || !pencil.getCompletedPaths().isEmpty();
        if (getActivity() instanceof EditMediaActivity) {
            ((EditMediaActivity) getActivity()).updateControlButtons(any ? 93 : 94);
        }
    }
}
