/*
 * Hosts the object-removal editor, in which an edit fragment shows the media, a
 * RemoveObjectFragment with pencil and rectangle overlays collects the areas to remove, and a
 * ControlFragment holds the action buttons. onCreate builds or restores editMediaModel and
 * setupViews adds the control and editor fragments; onMediaLoaded then adds the remove-object
 * fragment, and onComponentReady fills its overlays from any objects already in the model.
 * handleAction switches overlay modes and runs the reset and resume actions, and onDoneClicked
 * checks the selection and leads, sometimes through resolution dialogs, to finishWithResult. That
 * method saves a draft to preferences, maps every object from the zoomed screen into final output
 * pixels and returns editMediaModel as the activity result. The fragment references, the id
 * counters and the retry flags are state shared across these callbacks, and a fragment commit that
 * fails after state saving is retried in onResume.
 */
package com.miravio.removeunwantedobject.activities;

import ads.AdResultConsumer;

import callbacks.EditMediaCallback;
import listeners.EditorListener;
import callbacks.RemoveObjectCallback;

import dialogs.FreeCropDialog;
import dialogs.ProgressDialogFragment;
import dialogs.SetCustomResolutionDialog;
import dialogs.ViewClickListener;

import app.editor.BaseEditFragment;
import app.editor.ImageEditFragment;
import app.editor.VideoEditFragment;

import fragments.ControlClickListener;
import fragments.ControlFragment;
import fragments.OptionClickListener;
import fragments.RemoveObjectFragment;

import handlers.OnClickHandler;

import reporting.ErrorReporter;

import app.duration.ui.ClickHandler;

import app.media.DialogHelper;
import app.media.MediaUtils;
import app.media.ObjectSerializer;
import app.media.PreferenceStore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.components.overlayview.PencilOverlayView;
import com.miravio.removeunwantedobject.components.overlayview.RectangleOverlayView;
import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;
import com.miravio.removeunwantedobject.model.SerializablePath;
import com.miravio.removeunwantedobject.model.SerializablePoint;
import com.miravio.removeunwantedobject.model.SerializableRect;
import com.miravio.removeunwantedobject.model.gallery.GalleryContentModel;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements three callback interfaces so the fragments and overlay views can call back into it.
 * Most methods look up the pencil and rectangle overlays by id inside
 * removeObjectFragment.rootView, so they only work once that fragment has created its view.
 */
public class EditMediaActivity extends BaseActivity implements EditorListener, EditMediaCallback,
        RemoveObjectCallback {
    /**
     * Set by showRemoveObjectFragment when it adds or finds the fragment; it stays null until
     * media has loaded, so most methods check it first.
     */
    public RemoveObjectFragment removeObjectFragment;
    /**
     * Set by showControlFragment; updateControlButtons does nothing while this is null.
     */
    public ControlFragment controlFragment;
    /**
     * Video or image editor fragment set by showImageEditorFragment; it supplies the crop rects,
     * the zoom matrix, the layout params for the overlay wrapper and cropped bitmaps.
     */
    public BaseEditFragment imageEditor;
    /**
     * True when adding the RemoveObjectFragment threw because state was already saved; onResume
     * clears it and retries, and it survives recreation under the key bindDelogoFragmentOnResume.
     */
    public boolean delogoFragmentPending;
    /**
     * Last position passed to onPlaybackPosition.
     */
    public long playbackPosition;
    /**
     * Same retry flag as delogoFragmentPending, but for the ControlFragment; saved under
     * bindRemoveObjectControlFragmentOnResume.
     */
    public boolean removeObjectControlFragmentPending;
    /**
     * Default returned by PreferenceStore when the processed-media counter has no stored value
     * yet.
     */
    public static final int INITIAL_VALUE = 0;


    /**
     * Built or restored in onCreate and saved in onSaveInstanceState; at the end finishWithResult
     * puts the scaled objects into it and returns it as the result extra.
     */
    public EditMediaModel editMediaModel = null;

    @Override
    public void onMediaLayoutChanged() {
    }

    /**
     * When the remove-object fragment reports ready, objects already held in editMediaModel are
     * placed back onto its two overlays; afterwards, for any component, the overlay wrapper is
     * resized to the editor's image layout.
     */
    @Override
    public final void onComponentReady(String componentName) {
        if (componentName.equals(RemoveObjectFragment.class.getName())) {
            RemoveObjectFragment fragment = removeObjectFragment;
            if (fragment != null && fragment.rootView != null && fragment.getActivity() != null) {
                // Non-null only when the model arrived with objects, such as a whole
                // EditMediaModel passed in the intent or restored from saved state.
                ArrayList<RemoveObjectsModel> restoredObjects = editMediaModel.RemoveObjectModels;
                if (restoredObjects != null) {
                    PencilOverlayView p = removeObjectFragment.rootView
                            .findViewById(R.id.pencil_overlay_view_remove_object);
                    RectangleOverlayView r = removeObjectFragment.rootView
                            .findViewById(R.id.rectangle_overlay_view_remove_object);

                    // Paths go to the pencil overlay; among rectangles, only the list's final
                    // entry becomes the current selection and earlier ones become bounding rects,
                    // so if the final entry is a path no rectangle becomes current.
                    for (int i = 0; i < restoredObjects.size(); i++) {
                        RemoveObjectsModel mo = restoredObjects.get(i);
                        // nextId tracks the highest restored Id, then the increment after the
                        // loop moves it one past.
                        // createRemoveObject() then hands out nextId + 1, so new ids never reuse a
                        // restored one.
                        // nextId is incremented even when the list is empty.
                        removeObjectFragment.nextId = Math.max(removeObjectFragment.nextId, mo.Id);
                        if (mo.PathToRemoveLogo != null) {
                            if (p.completedPaths == null) {
                                p.completedPaths = new ArrayList<>();
                            }
                            p.completedPaths.add(mo);
                        } else if (mo.AreaToDelogo != null) {
                            // Any restored rectangle marks the rectangle overlay as applied,
                            // whether it ends up current or kept.
                            r.setApplied(true);
                            if (i == restoredObjects.size() - 1) {
                                // the last rectangle becomes the current selection
                                r.setCurrentRect(new RectF(mo.AreaToDelogo.left, mo.AreaToDelogo.top,
                                        mo.AreaToDelogo.right, mo.AreaToDelogo.bottom));
                                r.setCurrentRemoveObjectFilterId(mo.Id);
                                r.setCurrentRemoveObjectFilterDuration(mo.FilterDuration);
                                // Event 95 shows the resume button and option buttons, then event
                                // 93 shows the reset button, so the restored selection has its
                                // controls.
                                if (removeObjectFragment.getActivity() instanceof EditMediaActivity) {
                                    ((EditMediaActivity) removeObjectFragment.getActivity())
                                            .updateControlButtons(95);
                                    ((EditMediaActivity) removeObjectFragment.getActivity())
                                            .updateControlButtons(93);
                                }
                            } else {
                                if (r.boundingRects == null) {
                                    r.boundingRects = new ArrayList<>();
                                }
                                r.boundingRects.add(mo);
                            }
                        }
                    }
                    // Example: restored Ids 3 and 7 leave nextId at 7, this makes it 8, and the
                    // next createRemoveObject call hands out Id 9.
                    removeObjectFragment.nextId++;
                }
            }
        }
        // This runs for every component name, so each ready component re-syncs the overlay wrapper
        // to the editor's image layout and the overlays cover the same area as the image.
        findViewById(R.id.fragment_wrapper_overlay).setLayoutParams(imageEditor.getImageLayoutParams());
        findViewById(R.id.fragment_wrapper_overlay).requestLayout();
    }

    /**
     * Stores the position and invalidates whichever overlays exist, so both redraw after every
     * position update; the null checks cover a root view without one of them.
     */
    @Override
    public final void onPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
        RemoveObjectFragment fragment = removeObjectFragment;
        if (fragment != null && fragment.rootView != null) {
            if (fragment.rootView.findViewById(R.id.rectangle_overlay_view_remove_object) != null) {
                fragment.rootView.findViewById(R.id.rectangle_overlay_view_remove_object).invalidate();
            }
            if (fragment.rootView.findViewById(R.id.pencil_overlay_view_remove_object) != null) {
                fragment.rootView.findViewById(R.id.pencil_overlay_view_remove_object).invalidate();
            }
        }
    }


    /**
     * Returns null when the fragment is missing or both arguments are null; a given path wins over
     * a given rect. Each new object takes the next id from the fragment's shared counter.
     */
    @Override
    public final RemoveObjectsModel createRemoveObject(SerializablePath serializablePath, SerializableRect serializableRect) {
        RemoveObjectsModel rO = null;
        if (removeObjectFragment != null) {
            if (serializablePath != null || serializableRect != null) {
                rO = new RemoveObjectsModel();
                // Example: with nextId 4 the object gets Id 5 and nextId becomes 5.
                rO.Id = removeObjectFragment.nextId + 1;
                if (serializablePath != null) {
                    rO.PathToRemoveLogo = serializablePath;
                } else {
                    rO.AreaToDelogo = serializableRect;
                }
                removeObjectFragment.nextId = rO.Id;
            }
        }
        return rO;
    }

    @Override
    public final void keepCurrentRectangle() {
        RemoveObjectFragment fragment = removeObjectFragment;
        // Only acts in mode 90, where the rectangle overlay is in use.
        if (fragment != null && fragment.rootView != null && fragment.mode == 90) {
            RectangleOverlayView r = fragment.rootView
                    .findViewById(R.id.rectangle_overlay_view_remove_object);
            // The selection is read from the cropper's static Edge coordinates, and going through
            // createRemoveObject advances the fragment's nextId.
            RemoveObjectsModel mo = r.editorListener.createRemoveObject(null,
                    new SerializableRect(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                            Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate()));
            // The ids are swapped: the kept rectangle takes the overlay's own counter value, and
            // the overlay counter then moves to the id the fragment just allocated.
            int allocatedId = mo.Id;
            mo.Id = r.nextId;
            r.addRemoveObject(mo);
            r.boundingRects.add(mo);
            r.nextId = allocatedId;
            // Clears the cropper selection so a new rectangle can be drawn while the kept one
            // stays in boundingRects.
            r.resetSelection();
        }
    }

    /**
     * Opens the duration dialog for the selected area of whichever overlay matches the mode, 90
     * for rectangles or 89 for pencil paths; nothing happens in other modes or when nothing is
     * selected.
     */
    @Override
    public final void showDurationDialog() {
        RemoveObjectFragment fragment = removeObjectFragment;
        if (fragment != null) {
            RemoveObjectsModel rO = null;
            if (fragment.mode == 90) {
                RectangleOverlayView v = fragment.rootView
                        .findViewById(R.id.rectangle_overlay_view_remove_object);
                rO = v.getSelectedArea();
            } else if (fragment.mode == 89) {
                PencilOverlayView v = fragment.rootView.findViewById(R.id.pencil_overlay_view_remove_object);
                rO = v.getSelectedArea();
            }
            if (rO != null) {
                // The total duration comes from the fragment's arguments, which
                // showRemoveObjectFragment filled from editMediaModel.EditingMedia.
                long duration = ((GalleryContentModel) fragment.getArguments()
                        .getSerializable("IntentData_Remove_UnWanted_Object")).getDurationInMillis();
                ProgressDialogFragment dialog = new ProgressDialogFragment();
                // Owned by the fragment and shown in its child fragment manager, so the dialog is
                // tied to that fragment's lifecycle rather than the activity's.
                dialog.owner = fragment;
                Bundle args = new Bundle();
                args.putLong("video_duration", duration);
                args.putSerializable("IntentData_Remove_UnWanted_Object", rO);
                dialog.setArguments(args);
                dialog.show(fragment.getChildFragmentManager(), ProgressDialogFragment.class.getName());
            }
        }
    }

    /**
     * In mode 90 undo walks back through the kept rectangles; in any other mode it removes the
     * selected pencil path.
     */
    @Override
    public final void undoLastObject() {
        RemoveObjectFragment fragment = removeObjectFragment;
        if (fragment != null) {
            if (fragment.mode == 90) {
                RectangleOverlayView r = fragment.rootView
                        .findViewById(R.id.rectangle_overlay_view_remove_object);
                if (r.boundingRects.size() > 0) {
                    //get last one from bounding Rects
                    RemoveObjectsModel mo = r.boundingRects.get(r.boundingRects.size() - 1);
                    // Writing the static Edge coordinates moves the cropper selection onto the
                    // last kept rectangle, with its id and duration; the rectangle that was
                    // current is overwritten, not kept.
                    Edge.LEFT.setCoordinate(mo.AreaToDelogo.left);
                    Edge.TOP.setCoordinate(mo.AreaToDelogo.top);
                    Edge.RIGHT.setCoordinate(mo.AreaToDelogo.right);
                    Edge.BOTTOM.setCoordinate(mo.AreaToDelogo.bottom);
                    r.setCurrentRemoveObjectFilterDuration(mo.FilterDuration);
                    r.setCurrentRemoveObjectFilterId(mo.Id);
                    r.boundingRects.remove(r.boundingRects.size() - 1);
                } else {
                    // With no kept rectangles left, the current selection is cleared too and the
                    // listener is told nothing is selected.
                    r.applied = false;
                    r.setCurrentRemoveObjectFilterDuration(null);
                    r.resetSelection();
                    if (r.listener != null) {
                        r.listener.onSelectionChanged(false);
                    }
                }
                r.invalidate();
            } else {
                PencilOverlayView p = fragment.rootView.findViewById(R.id.pencil_overlay_view_remove_object);
                // Only the path at selectedIndex is removed; -1 means no selection, and the size
                // check covers an index that no longer fits the list.
                int idx = p.selectedIndex;
                if (idx != -1 && idx < p.completedPaths.size()) {
                    RectF rF = new RectF();
                    // Bounds are taken before removal so only that area of the overlay is redrawn.
                    p.completedPaths.get(p.selectedIndex).PathToRemoveLogo.computeBounds(rF, true);
                    p.completedPaths.remove(p.selectedIndex);
                    p.postInvalidate((int) rF.left, (int) rF.top, (int) rF.right, (int) rF.bottom);
                    if (p.listener != null) {
                        p.listener.onSelectionChanged(false);
                    }
                }
            }

        }
    }

    /**
     * Delegates to the editor fragment and returns null until showImageEditorFragment has set it.
     */
    @Override
    public final Bitmap cropBitmap(Point displayResolution) {
        if (imageEditor != null) {
            return imageEditor.cropBitmap(displayResolution);
        }
        return null;
    }

    /**
     * On a first start the model comes from the intent; on recreation it comes from saved state
     * together with both retry flags. setupViews then runs, except when video dimensions cannot be
     * read.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_media);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (savedInstanceState == null) {
            // Type extra 91 means the extra is a whole EditMediaModel, objects and type included;
            // any other value, default 87, means the extra is a VisualMediaModel and the extra
            // value becomes the type.
            if (getIntent().getIntExtra("IntentDataMediaType_Remove_UnWanted_Object", 87) == 91) {
                editMediaModel = (EditMediaModel) getIntent().getSerializableExtra("IntentData_Remove_UnWanted_Object");
                editMediaModel.EditingMedia.setContentUri();
            } else {
                editMediaModel = new EditMediaModel();
                editMediaModel.MediaType = getIntent().getIntExtra("IntentDataMediaType_Remove_UnWanted_Object",
                        87);
                editMediaModel.EditingMedia = ((VisualMediaModel) getIntent()
                        .getSerializableExtra("IntentData_Remove_UnWanted_Object"));
                try {
                    // Only type 87 re-reads dimensions; a null result shows an error dialog whose
                    // button finishes the activity, and the early return skips setupViews.
                    if (editMediaModel.MediaType == 87 &&
                            editMediaModel.EditingMedia != null) {
                        editMediaModel.EditingMedia = MediaUtils
                                .readVideoDimensions(editMediaModel.EditingMedia);
                        if (editMediaModel.EditingMedia == null) {
                            DialogHelper.showDialog(this,
                                    this.getString(R.string.error_reading_video_title),
                                    this.getString(R.string.error_video_reading_message),
                                    this.getString(R.string.dialog_button_string_ok),
                                    this::finish);
                            return;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } else {
            // The restored model replaces the intent data, so edits made before recreation are
            // kept.
            editMediaModel = (EditMediaModel) savedInstanceState.getSerializable("editMediaModel");
            delogoFragmentPending = savedInstanceState.getBoolean("bindDelogoFragmentOnResume");
            removeObjectControlFragmentPending = savedInstanceState.getBoolean("bindRemoveObjectControlFragmentOnResume");
        }
        setupViews();
    }

    /**
     * Retries commits that failed after state was saved; the control fragment is bound before the
     * remove-object fragment.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (removeObjectControlFragmentPending) {
            removeObjectControlFragmentPending = false;
            showControlFragment(getSupportFragmentManager());
        }
        if (delogoFragmentPending) {
            delogoFragmentPending = false;
            showRemoveObjectFragment(getSupportFragmentManager());
        }
    }

    /**
     * Saves the model and both retry flags under the keys onCreate reads back.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("editMediaModel", editMediaModel);
        outState.putBoolean("bindRemoveObjectControlFragmentOnResume", removeObjectControlFragmentPending);
        outState.putBoolean("bindDelogoFragmentOnResume", delogoFragmentPending);
    }

    /**
     * A missing duration, held as 0, is filled from the loaded media before the remove-object
     * fragment is added, since that fragment reads the duration from its arguments.
     */
    @Override
    public final void onMediaLoaded(VisualMediaModel media) {
        if (editMediaModel.EditingMedia.getDurationInMillis() == 0) {
            editMediaModel.EditingMedia.setDurationInMillis(media.getDurationInMillis());
        }
        showRemoveObjectFragment(getSupportFragmentManager());
    }

    /**
     * Adds the remove-object fragment under its class-name tag, or rebinds and refreshes one
     * already attached; if the commit throws after state saving, the flag makes onResume retry.
     */
    public final void showRemoveObjectFragment(FragmentManager fragmentManager) {

        try {
            if (fragmentManager.findFragmentByTag(RemoveObjectFragment.class.getName()) == null) {
                FragmentTransaction transaction =
                        fragmentManager.beginTransaction();
                RemoveObjectFragment removeObjectFragment = new RemoveObjectFragment();
                Bundle args = new Bundle();
                args.putSerializable("IntentData_Remove_UnWanted_Object", editMediaModel.EditingMedia);
                removeObjectFragment.setArguments(args);
                // The field is set before the commit, so callbacks can reach the fragment at once;
                // its rootView stays null until its view exists, which the callers check.
                this.removeObjectFragment = removeObjectFragment;
                transaction.add(R.id.fragment_wrapper_overlay, removeObjectFragment,
                        RemoveObjectFragment.class.getName());
                // commit() does not allow state loss, which is what raises the
                // IllegalStateException caught below.
                transaction.commit();
            } else {
                // After recreation the fragment manager has already restored the fragment, so only
                // the field is rebound.
                removeObjectFragment = ((RemoveObjectFragment) fragmentManager
                        .findFragmentByTag(RemoveObjectFragment.class.getName()));
                removeObjectFragment.refresh();
            }
        } catch (IllegalStateException ex) {
            //state is already saved; bind the fragment again in onResume
            delogoFragmentPending = true;
        }
    }

    /**
     * Same add-or-rebind pattern as showRemoveObjectFragment, without a refresh, and it passes the
     * whole editMediaModel rather than just the media.
     */
    public final void showControlFragment(FragmentManager fragmentManager) {

        try {
            if (fragmentManager.findFragmentByTag(ControlFragment.class.getName()) == null) {
                FragmentTransaction transaction =
                        fragmentManager.beginTransaction();
                ControlFragment removeObjectControlFragment = new ControlFragment();
                Bundle args = new Bundle();
                args.putSerializable("IntentData_Remove_UnWanted_Object", editMediaModel);
                removeObjectControlFragment.setArguments(args);
                this.controlFragment = removeObjectControlFragment;
                transaction.add(R.id.fragment_control_activity_edit_media, removeObjectControlFragment,
                        ControlFragment.class.getName());
                transaction.commit();
            } else {
                controlFragment = ((ControlFragment) fragmentManager
                        .findFragmentByTag(ControlFragment.class.getName()));
            }
        } catch (IllegalStateException ex) {
            //state is already saved; bind the fragment again in onResume
            removeObjectControlFragmentPending = true;
        }
    }

    /**
     * Adds the editor fragment matching the media type, or rebinds an existing one; returns true
     * only when a new fragment was added.
     */
    public final boolean showImageEditorFragment(FragmentManager fragmentManager) {
        boolean fragmentAdded = false;
        FragmentTransaction transaction =
                fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(BaseEditFragment.class.getName()) == null) {
            BaseEditFragment editFragment;
            // Type 87 gets the video editor and every other type the image editor; both use the
            // base-class tag, so the lookup finds either one.
            if (editMediaModel.MediaType == 87) {
                editFragment = new VideoEditFragment();
            } else {
                editFragment = new ImageEditFragment();
            }
            Bundle args = new Bundle();
            args.putSerializable("IntentData_Remove_UnWanted_Object", editMediaModel);
            editFragment.setArguments(args);
            this.imageEditor = editFragment;
            transaction.add(R.id.image_fragment_wrapper, editFragment,
                    BaseEditFragment.class.getName());
            fragmentAdded = true;
        } else {
            this.imageEditor = ((BaseEditFragment) fragmentManager
                    .findFragmentByTag(BaseEditFragment.class.getName()));
        }
        // Committed in both branches; when the fragment already exists the transaction holds
        // nothing.
        transaction.commit();
        return fragmentAdded;
    }

    /**
     * Wires the back and done buttons, adds the control and editor fragments, then checks that the
     * media has a resolution and finishes through a dialog if none can be found.
     */
    public void setupViews() {
        findViewById(R.id.video_proc_back).setOnClickListener(new ViewClickListener(this, 3));
        findViewById(R.id.imageview_done).setOnClickListener(new ClickHandler(this, 5));
        FragmentManager fm = getSupportFragmentManager();
        // Both fragments are added before the resolution check, so they exist even when the
        // activity then finishes.
        showControlFragment(fm);
        showImageEditorFragment(fm);
        if (editMediaModel != null) {
            // Type 86 hides the part-select card; every other type gets its click handler instead.
            if (editMediaModel.MediaType == 86) {
                findViewById(R.id.part_select_card_wrapper).setVisibility(View.GONE);
            } else {
                findViewById(R.id.part_select_card_wrapper).setOnClickListener(
                        new OnClickHandler(this, 4));
            }
            VisualMediaModel visualMediaModel = editMediaModel.EditingMedia;
            // A zero width or height is reported, and for type 86 the image dimensions are read
            // again; any type still lacking both ends in a dialog whose button finishes the
            // activity.
            if (visualMediaModel.Height == 0 || visualMediaModel.Width == 0) {
                ErrorReporter.getInstance().report(new Exception(
                        "Unable to determine resolution of image trying ffmpeg:" +
                                (editMediaModel.EditingMedia.ContentPath != null ?
                                        editMediaModel.EditingMedia.ContentPath : "N/A")
                                + " Media Type:" + editMediaModel.MediaType));
                try {
                    if (editMediaModel.MediaType == 86) {
                        editMediaModel.EditingMedia =
                                MediaUtils.readImageDimensions(editMediaModel.EditingMedia);
                    }
                    VisualMediaModel vM = editMediaModel.EditingMedia;
                    // A null model after the read counts as zero width, so it takes the finish
                    // path.
                    int w = vM != null ? vM.Width : 0;
                    if (w == 0 || vM.Height == 0) {
                        ErrorReporter.getInstance().report(new Exception(
                                "Unable to determine resolution of image with ffmpeg" +
                                        ",stopping edit meida activity"));
                        DialogHelper.showDialog(this, "",
                                getString(R.string.invalid_image_message),
                                getString(R.string.ok), this::finish);
                        return;
                    }
                } catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        }

    }

    /**
     * Done is refused with a message when nothing is selected; otherwise the display size is
     * recorded and the flow goes to the crop dialog or straight to finishWithResult.
     */
    public final void onDoneClicked() {
        RemoveObjectFragment fragment = removeObjectFragment;
        if (fragment != null) {
            if (fragment.rootView != null && fragment.getActivity() != null) {
                ArrayList<RemoveObjectsModel> pendingObjects = fragment.pendingObjects;
                // Something counts as selected if any of these exists, checked in order: pending
                // objects from a reset, kept rectangles, a current rectangle, or completed pencil
                // paths.
                if (pendingObjects == null || pendingObjects.size() <= 0) {
                    RectangleOverlayView rectangleOverlayView = fragment.rootView
                            .findViewById(R.id.rectangle_overlay_view_remove_object);
                    ArrayList<RemoveObjectsModel> boundingRects = rectangleOverlayView.getBoundingRects();
                    if ((boundingRects == null || boundingRects.size() <= 0)
                            && rectangleOverlayView.getCurrentRect() == null) {
                        ArrayList<RemoveObjectsModel> completedPaths = ((PencilOverlayView) fragment.rootView
                                .findViewById(R.id.pencil_overlay_view_remove_object)).getCompletedPaths();
                        if (completedPaths == null || completedPaths.size() <= 0) {
                            //nothing has been selected for removal
                            DialogHelper.showMessage(this, getString(R.string.invalid_selection_message),
                                    getString(R.string.dialog_button_string_ok));
                            return;
                        }
                    }
                }
                // The first crop rect is the displayed image area; its width and height are stored
                // as the media's display resolution.
                Rect r = imageEditor.getCropRects()[0];
                RectF rF = new RectF(r.left, r.top, r.right,
                        r.bottom);
                editMediaModel.EditingMedia.setDisplayResolution(new SerializablePoint((int) rF.width(), (int) rF.height()));
                SerializablePoint p = editMediaModel.EditingMedia.getResolution();
                if (p.x > 0 && p.y > 0) {
                    // For type 87 with a source width of at least 640, a FreeCropDialog is shown
                    // instead of finishing; for example 1920x1080 opens the dialog, while 480x360,
                    // or any resolution with a zero dimension, finishes at once.
                    if (editMediaModel.MediaType == 87 && p.x >= 640) {
                        SerializablePoint originalResolution = editMediaModel.EditingMedia.getResolution();
                        FreeCropDialog dialog = new FreeCropDialog();
                        dialog.owner = this;
                        Bundle args = new Bundle();
                        args.putSerializable("originalResolution", originalResolution);
                        dialog.setArguments(args);
                        dialog.show(getSupportFragmentManager(), FreeCropDialog.class.getName());
                        return;
                    }
                }
                finishWithResult();
                return;
            }
            // Reached when the fragment exists but has no view or activity yet.
            DialogHelper.showMessage(this, getString(R.string.invalid_selection_message),
                    getString(R.string.dialog_button_string_ok));
            return;
        }
        // Without the fragment no objects can be returned, so the result is cancelled.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Action 97 resets, 90, 92 and 89 set the fragment mode, and 98 resumes; every action except
     * 97 shows the done button and puts the overlay wrapper back on top.
     */
    public final void handleAction(int id) {

        if (id == 97) {
            /*
             After a reset all the objects are disabled; they are kept in pendingObjects
             and restored by the resume action
             */
            if (removeObjectFragment != null) {
                /*Save the current selection*/
                removeObjectFragment.pendingObjects = new ArrayList<>();
                // Paths are collected before clearDrawing runs on the same overlay, then drawing
                // is switched off until the resume action turns it back on.
                ArrayList<RemoveObjectsModel> completedPaths = ((PencilOverlayView) removeObjectFragment.rootView
                        .findViewById(R.id.pencil_overlay_view_remove_object))
                        .getCompletedPaths();
                PencilOverlayView pencil = removeObjectFragment.rootView
                        .findViewById(R.id.pencil_overlay_view_remove_object);
                if (completedPaths != null && completedPaths.size() > 0) {
                    removeObjectFragment.pendingObjects.addAll(completedPaths);
                }
                pencil.clearDrawing();
                pencil.drawEnabled = false;
                RectangleOverlayView rectangleOverlayView = removeObjectFragment.rootView
                        .findViewById(R.id.rectangle_overlay_view_remove_object);
                // Rectangles from collectObjects are appended after the paths, so pendingObjects
                // always lists paths first, then rectangles.
                ArrayList<RemoveObjectsModel> unscaledRects = removeObjectFragment.collectObjects();
                if (unscaledRects.size() > 0) {
                    removeObjectFragment.pendingObjects.addAll(unscaledRects);
                }
                // When anything was stored, both id counters step forward by one; for example
                // nextId 5 becomes 6.
                if (removeObjectFragment.pendingObjects.size() > 0) {
                    removeObjectFragment.nextId = removeObjectFragment.nextId + 1;
                    rectangleOverlayView.setCurrentRemoveObjectFilterId(
                            rectangleOverlayView.getCurrentRemoveObjectFilterId() + 1);
                }
                //clear existing selection
                if (rectangleOverlayView.boundingRects != null) {
                    rectangleOverlayView.boundingRects.clear();
                }
                // The rectangle selection is cleared, the done button hidden and the image wrapper
                // brought in front of the overlay wrapper.
                rectangleOverlayView.applied = false;
                rectangleOverlayView.resetSelection();
                rectangleOverlayView.invalidate();
                findViewById(R.id.imageview_done).setVisibility(View.INVISIBLE);
                findViewById(R.id.image_fragment_wrapper).bringToFront();
            }
        } else {
            // Undoes the reset's view order for every other action.
            if (findViewById(R.id.imageview_done).getVisibility() != View.VISIBLE) {
                findViewById(R.id.imageview_done).setVisibility(View.VISIBLE);
                findViewById(R.id.fragment_wrapper_overlay).bringToFront();
            }
        }
        // Mode changes are ignored until the remove-object fragment exists.
        if (id == 90) {
            if (removeObjectFragment != null) {
                removeObjectFragment.setMode(90);
            }
        } else if (id == 92) {
            if (removeObjectFragment != null) {
                removeObjectFragment.setMode(92);
            }
        } else if (id == 89) {
            if (removeObjectFragment != null) {
                removeObjectFragment.setMode(89);
            }
        } else if (id == 98 && removeObjectFragment != null) {
            // The zoom is copied before resetZoom, so the earlier zoom is still known after the
            // reset; an identity zoom leaves the objects as they are.
            Matrix prevMatrix = new Matrix();
            prevMatrix.set(imageEditor.getZoomMatrix());
            imageEditor.resetZoom();
            if (removeObjectFragment.rootView != null && !prevMatrix.isIdentity()) {
                //Invert the previous zoom so the objects map back to the unzoomed view
                float[] values = new float[9];
                prevMatrix.getValues(values);
                // Only the scale and translation entries are read. Example: zoom scale 2 with
                // translation 100 maps x = 100 to 300; the inverse subtracts 100 and then halves,
                // giving (300 − 100) × 0.5 = 100.
                float reverseScaleX = 1.0f / values[Matrix.MSCALE_X];
                float reverseScaleY = 1.0f / values[Matrix.MSCALE_Y];
                float reverseTranslateX = values[Matrix.MTRANS_X] * -1.0f;
                float reverseTranslateY = values[Matrix.MTRANS_Y] * -1.0f;
                prevMatrix.reset();
                prevMatrix.preTranslate(reverseTranslateX, reverseTranslateY);
                prevMatrix.postScale(reverseScaleX, reverseScaleY);
                ArrayList<RemoveObjectsModel> completedPaths = ((PencilOverlayView) removeObjectFragment.rootView
                        .findViewById(R.id.pencil_overlay_view_remove_object))
                        .getCompletedPaths();
                RectangleOverlayView rectangleOverlayView = removeObjectFragment.rootView
                        .findViewById(R.id.rectangle_overlay_view_remove_object);
                ArrayList<RemoveObjectsModel> boundingRects = rectangleOverlayView.getBoundingRects();
                if (boundingRects == null) {
                    boundingRects = new ArrayList<>();
                }
                // The current rectangle joins the list so it is mapped too, and the last mapped
                // entry then becomes the current rect again.
                if (rectangleOverlayView.getCurrentRect() != null) {
                    boundingRects.add(rectangleOverlayView.getCurrentRect());
                }
                if (boundingRects.size() > 0) {
                    for (RemoveObjectsModel mo : boundingRects) {
                        RectF rF = new RectF(mo.AreaToDelogo.left, mo.AreaToDelogo.top,
                                mo.AreaToDelogo.right, mo.AreaToDelogo.bottom);
                        prevMatrix.mapRect(rF);
                        mo.AreaToDelogo.setRectF(rF);
                        mo.AreaToDelogo.copyCoordinates(true);
                    }
                    rectangleOverlayView.setCurrentRect(boundingRects.get(boundingRects.size() - 1).AreaToDelogo);
                    rectangleOverlayView.invalidate();
                }
                if (completedPaths == null) {
                    completedPaths = new ArrayList<>();
                }
                if (completedPaths.size() > 0) {
                    for (RemoveObjectsModel mo : completedPaths) {
                        // Each path is transformed by the inverse zoom, then reset and rebuilt
                        // with drawThisPath.
                        mo.PathToRemoveLogo.transformMatrix(prevMatrix);
                        mo.PathToRemoveLogo.reset();
                        mo.PathToRemoveLogo.drawThisPath();
                    }
                    removeObjectFragment.rootView.findViewById(R.id.pencil_overlay_view_remove_object).invalidate();
                }
            }
            // This restores what the reset action stored in pendingObjects, using the same rule as
            // onComponentReady(): paths go back to the pencil overlay, the last rectangle becomes
            // the current selection, and earlier rectangles become bounding rects.
            if (removeObjectFragment.pendingObjects != null && removeObjectFragment.pendingObjects.size() > 0) {
                PencilOverlayView pencilOverlayView = removeObjectFragment.rootView
                        .findViewById(R.id.pencil_overlay_view_remove_object);
                RectangleOverlayView rectangleOverlayView = removeObjectFragment.rootView
                        .findViewById(R.id.rectangle_overlay_view_remove_object);
                // Unlike onComponentReady, this restore changes no ids and no control buttons.
                for (int i = 0; i < removeObjectFragment.pendingObjects.size(); i++) {
                    RemoveObjectsModel mo = removeObjectFragment.pendingObjects.get(i);
                    if (mo.PathToRemoveLogo != null) {
                        if (pencilOverlayView.completedPaths == null) {
                            pencilOverlayView.completedPaths = new ArrayList<>();
                        }
                        pencilOverlayView.completedPaths.add(mo);
                    } else if (mo.AreaToDelogo != null) {
                        rectangleOverlayView.setApplied(true);
                        if (i == removeObjectFragment.pendingObjects.size() - 1) {
                            rectangleOverlayView.setCurrentRect(new RectF(mo.AreaToDelogo.left,
                                    mo.AreaToDelogo.top, mo.AreaToDelogo.right, mo.AreaToDelogo.bottom));
                            rectangleOverlayView.setCurrentRemoveObjectFilterId(mo.Id);
                            rectangleOverlayView.setCurrentRemoveObjectFilterDuration(mo.FilterDuration);
                        } else {
                            if (rectangleOverlayView.boundingRects == null) {
                                rectangleOverlayView.boundingRects = new ArrayList<>();
                            }
                            rectangleOverlayView.boundingRects.add(mo);
                        }
                    }
                }
                // Drawing is turned back on and the pending list emptied, so a second resume
                // restores nothing.
                pencilOverlayView.drawEnabled = true;
                pencilOverlayView.invalidate();
                rectangleOverlayView.invalidate();
                removeObjectFragment.pendingObjects.clear();
            }
            // Applied on every resume, even when nothing was pending.
            findViewById(R.id.imageview_done).setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_wrapper_overlay).bringToFront();
        }
    }

    /**
     * A width of -2 opens the custom-resolution dialog and -3 opens the free-crop dialog; any
     * other size, including null, is stored and the activity finishes with the result.
     */
    public final void setUserSelectedResolution(SerializablePoint size) {
        if (size != null && (size.x == -2)) {
            SerializablePoint p = editMediaModel.EditingMedia.getResolution();
            SetCustomResolutionDialog dialog = new SetCustomResolutionDialog();
            dialog.owner = this;
            Bundle args = new Bundle();
            args.putSerializable("originalResolution", p);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), SetCustomResolutionDialog.class.getName());
        } else if (size != null && (size.x == -3)) {
            SerializablePoint p = editMediaModel.EditingMedia.getResolution();
            FreeCropDialog dialog = new FreeCropDialog();
            dialog.owner = this;
            Bundle args = new Bundle();
            args.putSerializable("originalResolution", p);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), FreeCropDialog.class.getName());
        } else {
            //make both dimensions even
            if (size != null) {
                // Odd dimensions are rounded down to even, for example 1281x721 becomes 1280x720.
                if (size.x % 2 != 0) size.x -= 1;
                if (size.y % 2 != 0) size.y -= 1;
            }
            // When size is null this stores null, and finishWithResult then leaves
            // ScaledResolution unchanged.
            editMediaModel.UserSelectedResolution = size;
            finishWithResult();
        }
    }

    /**
     * Saves a draft, then maps every object into final output pixels and returns the model as the
     * RESULT_OK extra. Both removeObjectFragment and imageEditor must be set before this is
     * called.
     */
    public final void finishWithResult() {
        //Save the current selection as a draft
        EditMediaModel eM = new EditMediaModel();
        eM.MediaType = editMediaModel.MediaType;
        // The draft gets its own deep copy of the media, so setting ScaledResolution below does
        // not reach it.
        eM.EditingMedia = editMediaModel.EditingMedia.deepCopy();
        ArrayList<RemoveObjectsModel> completedPaths = ((PencilOverlayView) removeObjectFragment.rootView
                .findViewById(R.id.pencil_overlay_view_remove_object))
                .getCompletedPaths();
        ArrayList<RemoveObjectsModel> unscaledRects = removeObjectFragment.collectObjects();
        if (eM.RemoveObjectModels == null) {
            eM.RemoveObjectModels = new ArrayList<>();
        }
        if (completedPaths != null && completedPaths.size() > 0) {
            eM.RemoveObjectModels.addAll(completedPaths);
        }
        if (unscaledRects.size() > 0) {
            eM.RemoveObjectModels.addAll(unscaledRects);
        }
        try {
            // Serialized here, before the mapping calls below run on the same RemoveObjectsModel
            // objects, so the draft holds the coordinates as they were on screen.
            String serializedDraft = ObjectSerializer.serialize(eM);
            // Type 86 drafts and all other drafts use separate preference keys, so one of each is
            // kept, each save replacing the last.
            if (editMediaModel.MediaType == 86) {
                PreferenceStore.setPreferenceValue(serializedDraft, "PreferenceSavedImageDraft");
            } else {
                PreferenceStore.setPreferenceValue(serializedDraft, "PreferenceSavedVideoDraft");
            }
        } catch (IOException e) {
            ErrorReporter.getInstance().report(new Exception("Exception while saving draft " + e.getMessage()));
        }
        if (editMediaModel.UserSelectedResolution != null) {
            editMediaModel.EditingMedia.ScaledResolution = new SerializablePoint(editMediaModel.UserSelectedResolution.x,
                    editMediaModel.UserSelectedResolution.y);
        }

        // A null or identity zoom matrix skips the unzoom step and leaves only the scaling.
        Matrix matrix = imageEditor.getZoomMatrix();
        /*
         * Collect all objects scaled to the final resolution
         */
        RemoveObjectFragment fragment = removeObjectFragment;
        VisualMediaModel editingMedia = editMediaModel.EditingMedia;
        ArrayList<RemoveObjectsModel> scaledObjects = null;
        if (fragment.rootView != null && fragment.getActivity() instanceof EditMediaActivity) {
            Rect r = ((EditMediaActivity) fragment.getActivity()).imageEditor
                    .getCropRects()[0];
            RectF rF = new RectF(r.left, r.top, r.right,
                    r.bottom);

            // Scale is final size over displayed crop size. Example: a 540x960 crop with final
            // resolution 1080x1920 gives 2.0 on both axes, so a rectangle edge at 10 moves to 20.
            SerializablePoint p = editingMedia.getFinalResolution(rF);
            int newW = p.x;
            int newH = p.y;
            float scaleWidth = ((float) newW) / rF.width();
            float scaleHeight = ((float) newH) / rF.height();

            Matrix matrixFor9by6or6by9 = new Matrix();
            Matrix matrixForRemoveObjectObjectsInDecoderResolution = new Matrix();
            ArrayList<RemoveObjectsModel> allUnscaledRemoveObjectsInDecoderSize =
                    new ArrayList<>();
            ArrayList<RemoveObjectsModel> allCurrentPathRemoveObjectsInDecoderSize =
                    new ArrayList<>();
            // Pending objects from a reset are split by kind; they are only scaled below, never
            // unzoomed.
            if (fragment.pendingObjects != null && fragment.pendingObjects.size() > 0) {
                for (int i = 0; i < fragment.pendingObjects.size(); i++) {
                    RemoveObjectsModel mo = fragment.pendingObjects.get(i);
                    if (mo.PathToRemoveLogo != null) {
                        allCurrentPathRemoveObjectsInDecoderSize.add(mo);
                    } else if (mo.AreaToDelogo != null) {
                        allUnscaledRemoveObjectsInDecoderSize.add(mo);
                    }
                }
            }
            RectangleOverlayView rectangleOverlayView = fragment.rootView
                    .findViewById(R.id.rectangle_overlay_view_remove_object);
            ArrayList<RemoveObjectsModel> subList = rectangleOverlayView.getBoundingRects();
            if (subList == null) {
                subList = new ArrayList<>();
            } else {
                // A copy is made so adding the current rect and the pending rects does not change
                // the overlay's own list.
                subList = new ArrayList<>(subList);
            }
            if (rectangleOverlayView.getCurrentRect() != null) {
                subList.add(rectangleOverlayView.getCurrentRect());
            }
            // Same scale-and-translate inverse as the resume action builds.
            if (matrix != null && !matrix.isIdentity()) {
                //Build the inverse of the zoom matrix
                float[] values = new float[9];
                matrix.getValues(values);

                float reverseScaleX = (1.0f / values[Matrix.MSCALE_X]);
                float reverseScaleY = (1.0f / values[Matrix.MSCALE_Y]);

                float reverseTranslateX = -1.0f * (values[Matrix.MTRANS_X]);
                float reverseTranslateY = -1.0f * (values[Matrix.MTRANS_Y]);
                matrixForRemoveObjectObjectsInDecoderResolution.preTranslate(reverseTranslateX, reverseTranslateY);
                matrixForRemoveObjectObjectsInDecoderResolution.postScale(reverseScaleX, reverseScaleY);
            }
            /*
             Undo the zoom on the current rects, then scale them to the final resolution
             */
            for (RemoveObjectsModel mo : subList) {
                // AreaToCrop is mapped instead of AreaToDelogo whenever it is set, both for the
                // unzoom and for the scaling.
                if (!matrixForRemoveObjectObjectsInDecoderResolution.isIdentity()) {
                    if (mo.AreaToCrop != null) {
                        mo.AreaToCrop.mapRect(
                                matrixForRemoveObjectObjectsInDecoderResolution);
                    } else {
                        mo.AreaToDelogo.mapRect(
                                matrixForRemoveObjectObjectsInDecoderResolution);
                    }
                }
                matrixFor9by6or6by9.reset();
                // preScale on a reset matrix is a plain scale, the same as the postScale used for
                // the other objects.
                matrixFor9by6or6by9.preScale(scaleWidth, scaleHeight);
                if (mo.AreaToCrop != null) {
                    mo.AreaToCrop.mapRect(matrixFor9by6or6by9);
                } else {
                    mo.AreaToDelogo.mapRect(matrixFor9by6or6by9);
                }
                matrixFor9by6or6by9.reset();
            }
            /*Pending rects are only scaled to the final resolution*/
            for (RemoveObjectsModel mO : allUnscaledRemoveObjectsInDecoderSize) {
                matrixFor9by6or6by9.reset();
                matrixFor9by6or6by9.postScale(scaleWidth, scaleHeight);
                mO.AreaToDelogo.mapRect(matrixFor9by6or6by9);
                matrixFor9by6or6by9.reset();
            }
            subList.addAll(allUnscaledRemoveObjectsInDecoderSize);

            /*
             Undo the zoom on the current paths, then scale them to the final resolution
             */
            ArrayList<RemoveObjectsModel> subListPath = ((PencilOverlayView) fragment.rootView
                    .findViewById(R.id.pencil_overlay_view_remove_object))
                    .getCompletedPaths();

            if (subListPath == null) {
                subListPath = new ArrayList<>();
            } else {
                // Copied for the same reason as the rectangle list.
                subListPath = new ArrayList<>(subListPath);
            }
            for (RemoveObjectsModel mo : subListPath) {
                if (!matrixForRemoveObjectObjectsInDecoderResolution.isIdentity()) {
                    mo.PathToRemoveLogo.transformMatrix(
                            matrixForRemoveObjectObjectsInDecoderResolution);
                }
                matrixFor9by6or6by9.reset();
                matrixFor9by6or6by9.postScale(scaleWidth, scaleHeight);
                mo.PathToRemoveLogo.transformMatrix(matrixFor9by6or6by9);
            }
            /*Pending paths are only scaled to the final resolution*/
            for (RemoveObjectsModel mo : allCurrentPathRemoveObjectsInDecoderSize) {
                matrixFor9by6or6by9.reset();
                matrixFor9by6or6by9.postScale(scaleWidth, scaleHeight);
                mo.PathToRemoveLogo.transformMatrix(matrixFor9by6or6by9);
            }
            subListPath.addAll(allCurrentPathRemoveObjectsInDecoderSize);

            // Final order: current rectangles, pending rectangles, current paths, pending paths.
            subList.addAll(subListPath);
            scaledObjects = subList;
        }

        // When the fragment has no view, scaledObjects stays null and the result carries
        // no objects.
        editMediaModel.RemoveObjectModels = scaledObjects;
        // The whole model, with the new display resolution and any ScaledResolution, is the
        // activity result.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("IntentData_Remove_UnWanted_Object", editMediaModel);
        setResult(RESULT_OK, resultIntent);
        finish();
    }


    /**
     * Event 94 hides reset, 93 shows reset with its handler, 95 shows resume and the option
     * buttons, and 96 hides resume and both options; it does nothing while the control fragment or
     * its view is missing.
     */
    public final void updateControlButtons(int event) {
        if (controlFragment != null) {
            View rootView = controlFragment.getView();
            if (rootView != null) {
                if (event == 94) {
                    rootView.findViewById(R.id.reset_button).setVisibility(View.GONE);
                } else if (event == 93) {
                    rootView.findViewById(R.id.reset_button).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.reset_button).setOnClickListener(new OnClickHandler(controlFragment, 1));
                } else if (event == 95) {
                    rootView.findViewById(R.id.resume_button).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.resume_button).setOnClickListener(new ControlClickListener(controlFragment, 0));
                    // The rectangle-text option is never shown for type 86 media.
                    if (controlFragment.editMediaModel.MediaType != 86) {
                        rootView.findViewById(R.id.rectangle_text_option_button).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.rectangle_text_option_button)
                                .setOnClickListener(new OptionClickListener(controlFragment, 1));
                    }

                    // The pencil option only appears once the stored processed-media counter
                    // exceeds 500; the cast expects that preference to hold an Integer.
                    if (((Integer) PreferenceStore.getPreferenceValue(INITIAL_VALUE,
                            "PreferenceTotalMediaProcessed")) > 500) {
                        rootView.findViewById(R.id.pencil_option_button).setVisibility(View.VISIBLE);
                    }
                } else if (event == 96) {
                    // Hides all three buttons that event 95 may have shown.
                    rootView.findViewById(R.id.resume_button).setVisibility(View.GONE);
                    rootView.findViewById(R.id.rectangle_text_option_button).setVisibility(View.GONE);
                    rootView.findViewById(R.id.pencil_option_button).setVisibility(View.GONE);
                }
            }
        }
    }

}
