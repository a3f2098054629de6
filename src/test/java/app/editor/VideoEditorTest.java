/*
 * Drives EditMediaActivity through the video path with a real 2 s clip: marking an object, giving
 * it a time range, choosing an output size and returning the result, checking the custom size
 * dialog, and checking that the overlay draws an object only while playback is inside its range.
 * The shadow retriever and player only know what is registered with them, so clip registers the
 * file's metadata, and each step idles the main looper so posted work has run before the next
 * check.
 */
package app.editor;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import app.duration.ui.DurationAdapter;
import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.TestMediaStore;
import com.miravio.removeunwantedobject.activities.EditMediaActivity;
import com.miravio.removeunwantedobject.components.overlayview.RectangleOverlayView;
import com.miravio.removeunwantedobject.editor.EditMediaActivityTest;
import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.FilterDuration;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;
import com.miravio.removeunwantedobject.model.SerializablePoint;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;
import dialogs.FreeCropDialog;
import dialogs.ProgressDialogFragment;
import dialogs.SetCustomResolutionDialog;
import java.io.File;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A 2 s 640x360 clip made by ffmpeg, known to Robolectric's retriever and player. */
    public static File clip(File dir) throws Exception {
        // A 10 fps test pattern lasting 2 s, so the registered 2000 ms duration matches the file.
        File video = TestMediaStore.ffmpeg(new File(dir, "clip.mp4"), "-f", "lavfi", "-i",
                "testsrc=size=640x360:rate=10", "-t", "2", "-pix_fmt", "yuv420p");
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_DURATION, "2000");
        // Player info with a 2000 ms duration and no preparation delay, so playback can run past
        // the 1500 ms range end.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(2000, 0));
        return video;
    }

    /** The clip opened in the editor as the app opens a picked video. */
    private EditMediaActivity open() throws Exception {
        File video = clip(tmp.getRoot());
        // Media type 87 and the VisualMediaModel are the two extras the editor is opened with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMediaActivity.class)
                .putExtra("IntentDataMediaType_Remove_UnWanted_Object", 87)
                .putExtra("IntentData_Remove_UnWanted_Object", new VisualMediaModel("clip", video.getPath(), 0, 87));
        EditMediaActivity activity = Robolectric.buildActivity(EditMediaActivity.class, intent).setup().get();
        // setup creates and resumes the activity; idling then runs what it posted.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a rectangle from (20,20) to (120,80) on the rectangle overlay. */
    private static RectangleOverlayView drawRectangle(Activity activity) {
        RectangleOverlayView overlay = activity.findViewById(R.id.rectangle_overlay_view_remove_object);
        EditMediaActivityTest.drag(activity, overlay, 20, 20, 120, 80);
        return overlay;
    }

    @Test
    public void aMarkedObjectGetsATimeRangeAndDoneReturnsItWithTheChosenSize() throws Exception {
        EditMediaActivity activity = open();
        // The seek bar spans the clip in milliseconds, so its max is the 2000 ms duration.
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.cSeekBar)).getMax());
        drawRectangle(activity);

        // With a rectangle drawn, the part select card opens the range list as a child of
        // removeObjectFragment.
        activity.findViewById(R.id.part_select_card_wrapper).performClick();
        idle();
        ProgressDialogFragment ranges = (ProgressDialogFragment) activity.removeObjectFragment
                .getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getName());
        DurationAdapter.DurationViewHolder row =
                (DurationAdapter.DurationViewHolder) ranges.recyclerView.findViewHolderForAdapterPosition(0);
        // Seconds typed as 0.5 and 1.5 must come back as 500 and 1500 ms in the result.
        row.startSecondsField.setText("0.5");
        row.endSecondsField.setText("1.5");
        ranges.getView().findViewById(R.id.durationOkButton).performClick();
        idle();

        activity.findViewById(R.id.imageview_done).performClick();
        idle();
        FreeCropDialog sizes = (FreeCropDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(FreeCropDialog.class.getName());
        // Item 1 of the two offered sizes opens the custom size dialog.
        assertEquals(2, ((AlertDialog) sizes.getDialog()).getListView().getCount()); // original, custom
        shadowOf((AlertDialog) sizes.getDialog()).clickOnItem(1);
        idle();
        AlertDialog custom = (AlertDialog) ((SetCustomResolutionDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(SetCustomResolutionDialog.class.getName())).getDialog();
        ((EditText) custom.findViewById(R.id.customWidthField)).setText("321");
        ((EditText) custom.findViewById(R.id.customHeightField)).setText("181");
        // 321x181 is asked for but the result holds 320x180, so the entered size is adjusted
        // before it is used.
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        EditMediaModel result = (EditMediaModel) shadowOf(activity).getResultIntent()
                .getSerializableExtra("IntentData_Remove_UnWanted_Object");
        // Both the user's size and the scaled media width carry the adjusted value.
        assertEquals("320x180", result.UserSelectedResolution.x + "x" + result.UserSelectedResolution.y);
        assertEquals(320, result.EditingMedia.ScaledResolution.x);
        assertEquals(1, result.RemoveObjectModels.size());
        RemoveObjectsModel object = result.RemoveObjectModels.get(0);
        assertEquals(500, object.FilterDuration.get(0).StartTime);
        assertEquals(1500, object.FilterDuration.get(0).EndTime);
        // A positive width shows the dragged rectangle reached the result as the area to remove.
        assertTrue(object.AreaToDelogo.width() > 0);
    }

    @Test
    public void customSizeIsCheckedAndBackReturnsToTheSizeList() throws Exception {
        EditMediaActivity activity = open();
        // Selecting (-2,-2) opens the custom size dialog directly, prefilled with the clip's 640
        // width.
        activity.setUserSelectedResolution(new SerializablePoint(-2, -2));
        idle();
        SetCustomResolutionDialog dialog = (SetCustomResolutionDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(SetCustomResolutionDialog.class.getName());
        AlertDialog custom = (AlertDialog) dialog.getDialog();
        assertEquals("640", ((EditText) custom.findViewById(R.id.customWidthField)).getText().toString());
        ((EditText) custom.findViewById(R.id.customWidthField)).setText("700"); // wider than the video
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 700 exceeds the clip's 640, so the positive button keeps the dialog open and shows the
        // error.
        assertTrue(custom.isShowing());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.customResolutionError).getVisibility());

        // Cancelling goes back to the size list instead of leaving the editor.
        custom.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FreeCropDialog.class.getName()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void overlaysShowAnObjectOnlyWhileItsRangeCoversThePlaybackPosition() throws Exception {
        EditMediaActivity activity = open();
        RectangleOverlayView overlay = drawRectangle(activity);
        FilterDuration range = new FilterDuration();
        range.StartTime = 500;
        range.EndTime = 1500;
        ArrayList<FilterDuration> ranges = new ArrayList<>();
        ranges.add(range);
        // The range 500 to 1500 ms is given to the drawn object directly, without the dialog.
        overlay.setCurrentRemoveObjectFilterDuration(ranges);

        activity.findViewById(R.id.cPlayButton).performClick();
        // After 1000 ms of play the position lies inside the range, allowing 150 ms of drift, so
        // the rectangle is drawn.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1000, activity.playbackPosition, 150);
        assertNotEquals(0, pixelAlpha(overlay));
        // 700 ms later the position is near 1700, past the range end, so the same pixel is empty.
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1700, activity.playbackPosition, 150);
        assertEquals(0, pixelAlpha(overlay));
    }

    /**
     * Renders the overlay alone into an ARGB bitmap and returns the alpha of the pixel at (70,50),
     * the centre of the rectangle dragged from (20,20) to (120,80).
     */
    private static int pixelAlpha(View overlay) {
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        // The unsigned shift keeps the alpha byte as 0 to 255 without sign extension.
        return bitmap.getPixel(70, 50) >>> 24;
    }
}
