/*
 * Writes an 800x600 blue PNG, opens EditMediaActivity on it and draws on its rectangle and pencil
 * overlays with touch events sent through the activity window. The helpers photoIntent, settle and
 * drag are shared with the tablet tests. The result model returned by done holds the marks scaled
 * from the 320x240 display to photo pixels. The draft saved in preferences keeps the same marks in
 * view coordinates. Other cases cover undo, reset and resume, an empty selection, and marks made
 * while zoomed.
 */
package com.miravio.removeunwantedobject.editor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.EditMediaActivity;
import com.miravio.removeunwantedobject.components.overlayview.PencilOverlayView;
import com.miravio.removeunwantedobject.components.overlayview.RectangleOverlayView;
import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;
import com.miravio.zoomableview.ZoomableImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.media.ObjectSerializer;
import app.media.PreferenceStore;

/** Marking objects on a photo (800x600, shown at 320x240) and handing the edit back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMediaActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by open, which every test calls before touching the editor.
     */
    EditMediaActivity editor;

    /** A photo picked in the gallery, opened the way MainActivity.openEditor opens it. */
    public static Intent photoIntent(File dir, Class<?> editorClass) throws Exception {
        File file = new File(dir, "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The model is built with id 1 and type 86; Width and Height are set by hand to match the
        // 800x600 bitmap written above.
        VisualMediaModel model = new VisualMediaModel("photo", file.getAbsolutePath(), 1L, 86);
        model.Width = 800;
        model.Height = 600;
        Intent intent = new Intent();
        // An explicit component name lets the same Intent start either editor class.
        intent.setClassName("com.miravio.removeunwantedobject", editorClass.getName());
        intent.putExtra("IntentData_Remove_UnWanted_Object", model);
        intent.putExtra("IntentDataMediaType_Remove_UnWanted_Object", 86);
        return intent;
    }

    /**
     * Advances the main looper clock five times by 100 ms, 500 ms in all, running posted and
     * delayed work due in that span; the repeated steps also let work posted by earlier work run.
     */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A finger drawn through the points (view coordinates of target), through the window. */
    public static void drag(Activity activity, View target, float... xy) {
        // The view's offset in the window is added to each point, so events dispatched from the
        // window root land on target.
        int[] at = new int[2];
        target.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Steps by 2, one event per point plus a final one. For xy = {10, 10, 60, 40}: i=0 is DOWN
        // at (10, 10), i=2 is MOVE at (60, 40), and i=4 is UP, with p clamped to xy.length - 2 so
        // UP repeats the last point. A single point gives DOWN and UP at the same place, which is
        // a tap.
        for (int i = 0; i <= xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int p = Math.min(i, xy.length - 2);
            // Event time grows by i ms from one down time, so the events stay ordered in time.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, at[0] + xy[p], at[1] + xy[p + 1], 0));
        }
        settle();
    }

    private void open() throws Exception {
        editor = Robolectric.buildActivity(EditMediaActivity.class, photoIntent(tmp.getRoot(), EditMediaActivity.class))
                .setup().get();
        settle();
    }

    private RectangleOverlayView rectangles() {
        return editor.findViewById(R.id.rectangle_overlay_view_remove_object);
    }

    private PencilOverlayView pencil() {
        return editor.findViewById(R.id.pencil_overlay_view_remove_object);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        settle();
    }

    /**
     * Draws a loop through the four corners, clockwise from the top left; the finger lifts at the
     * bottom-left corner, not back at the start.
     */
    private void square(float left, float top, float right, float bottom) {
        drag(editor, pencil(), left, top, right, top, right, bottom, left, bottom);
    }

    /**
     * The editor must be finishing with RESULT_OK before the model is read from the result's
     * Serializable extra.
     */
    private EditMediaModel done() {
        click(R.id.imageview_done);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return (EditMediaModel) shadowOf(editor).getResultIntent().getSerializableExtra("IntentData_Remove_UnWanted_Object");
    }

    /**
     * Comparing the toShortString forms checks all four edges for exact equality and prints both
     * rectangles on failure.
     */
    private static void assertRect(float l, float t, float r, float b, RectF rect) {
        assertEquals(new RectF(l, t, r, b).toShortString(), rect.toShortString());
    }

    @Test
    public void aRectangleAndAPencilStrokeComeBackScaledAndAsADraft() throws Exception {
        open();
        // The 800x600 photo is shown at 320x240, a factor of 2.5 from view to photo pixels.
        assertEquals(320, editor.imageEditor.getCropRects()[0].width());
        assertEquals(240, editor.imageEditor.getCropRects()[0].height());
        // A drag through three points; the rectangle spans from the first point to the last, 40,40
        // to 120,100, as the draft later shows.
        drag(editor, rectangles(), 40, 40, 80, 70, 120, 100);
        click(R.id.btnPencil);
        square(20, 20, 100, 100);

        EditMediaModel result = done();
        assertEquals(2, result.RemoveObjectModels.size());
        // Scaled by 2.5: 40 becomes 100, 120 becomes 300, and 100 becomes 250; the rectangle comes
        // first in the result.
        assertRect(100, 100, 300, 250, result.RemoveObjectModels.get(0).AreaToDelogo);
        // The pencil square, 20..100 on both axes, scales to 50..250.
        assertRect(50, 50, 250, 250, result.RemoveObjectModels.get(1).PathToRemoveLogo.getBoundedRectangle());
        assertTrue(result.RemoveObjectModels.get(0).Id != result.RemoveObjectModels.get(1).Id);

        // The draft is the serialized model stored under "PreferenceSavedImageDraft". It keeps the
        // marks in view coordinates, with the pencil stroke first and the rectangle second, the
        // reverse of the result order.
        EditMediaModel draft = (EditMediaModel) ObjectSerializer.deserialize(
                (String) PreferenceStore.getPreferenceValue("", "PreferenceSavedImageDraft"));
        assertEquals(editor.editMediaModel.EditingMedia.ContentPath, draft.EditingMedia.ContentPath);
        assertRect(20, 20, 100, 100, draft.RemoveObjectModels.get(0).PathToRemoveLogo.getBoundedRectangle());
        assertRect(40, 40, 120, 100, draft.RemoveObjectModels.get(1).AreaToDelogo);
    }

    @Test
    public void undoTakesBackTheLastRectangleAndTheSelectedStroke() throws Exception {
        open();
        drag(editor, rectangles(), 10, 10, 50, 50);
        drag(editor, rectangles(), 150, 100, 200, 150);
        // After the second drag, the first rectangle has moved to boundingRects and the new one is
        // current.
        assertEquals(1, rectangles().boundingRects.size());
        // Undo drops the current rectangle and makes the last finished one current again; a second
        // undo leaves no rectangle.
        click(R.id.undo_button);
        assertTrue(rectangles().boundingRects.isEmpty());
        assertRect(10, 10, 50, 50, rectangles().getCurrentRect().AreaToDelogo);
        click(R.id.undo_button);
        assertNull(rectangles().getCurrentRect());

        click(R.id.btnPencil);
        square(10, 10, 60, 60);
        square(100, 100, 160, 160);
        // A one-point drag is a tap at (20, 20), inside the first square, which selects stroke 0.
        drag(editor, pencil(), 20, 20);
        assertEquals(0, pencil().selectedIndex);
        // Undo on the pencil removes the selected stroke, so only the second square remains.
        click(R.id.undo_button);
        assertEquals(1, pencil().getCompletedPaths().size());
        assertRect(100, 100, 160, 160, pencil().getCompletedPaths().get(0).PathToRemoveLogo.getBoundedRectangle());
    }

    @Test
    public void resetPutsTheObjectsAsideAndResumeBringsThemBack() throws Exception {
        open();
        drag(editor, rectangles(), 40, 40, 120, 100);
        click(R.id.btnPencil);
        square(20, 20, 100, 100);
        // Reset empties both overlays and hides done, while the marks are held aside, as resume
        // shows.
        click(R.id.reset_button);
        assertNull(rectangles().getCurrentRect());
        assertTrue(pencil().getCompletedPaths().isEmpty());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.imageview_done).getVisibility());
        click(R.id.resume_button);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageview_done).getVisibility());
        assertEquals(1, pencil().getCompletedPaths().size());
        assertRect(40, 40, 120, 100, rectangles().getCurrentRect().AreaToDelogo);
        // The restored rectangle and stroke both reach the result.
        assertEquals(2, done().RemoveObjectModels.size());
    }

    @Test
    public void doneWithNothingMarkedSaysSoAndStays() throws Exception {
        open();
        // With no marks, done shows the invalid-selection dialog and the editor does not finish.
        click(R.id.imageview_done);
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.invalid_selection_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void marksMadeWhileZoomedAreMappedOutOfTheZoom() throws Exception {
        open();
        ZoomableImageView image = editor.findViewById(R.id.cImageView);
        // Zooms 2x and then shifts by (-100, -50), so view point (x, y) shows image point ((x +
        // 100) / 2, (y + 50) / 2).
        image.transformMatrix.setScale(2, 2);
        image.transformMatrix.postTranslate(-100, -50);
        image.setImageMatrix(image.transformMatrix);
        drag(editor, rectangles(), 60, 40, 160, 140);
        // The opposite corner maps the same way: (160 + 100) / 2 * 2.5 = 325 and (140 + 50) / 2 *
        // 2.5 = 237.5.
        ArrayList<RemoveObjectsModel> objects = done().RemoveObjectModels;
        // (60 + 100) / 2 * 2.5 = 200; (40 + 50) / 2 * 2.5 = 112.5
        assertRect(200, 112.5f, 325, 237.5f, objects.get(0).AreaToDelogo);
    }
}
