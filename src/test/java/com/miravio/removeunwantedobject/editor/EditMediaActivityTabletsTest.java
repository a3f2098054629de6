/*
 * Drives the large-screen flow end to end. The main screen's photo or video button starts the
 * tablet editor with only a media type, and the editor shows an app chooser. The test clicks the
 * wanted app's row and answers that app's started activity with a prepared Intent. Once the media
 * is loaded, marks are dragged on the rectangle overlay, and done returns an EditMediaModel as the
 * activity result. One case answers with the app's own gallery Intent and checks the scaling from
 * screen to photo pixels; the other registers an outside picker and answers with MediaStore
 * content Uris.
 */
package com.miravio.removeunwantedobject.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.miravio.removeunwantedobject.TestMediaStore;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.EditMediaActivityTablets;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import app.editor.VideoEditorTest;
import app.media.AppInfo;
import app.media.MediaPermissions;
import dialogs.FreeCropDialog;

/** On a large screen Edit photo / video opens the tablet editor, which picks the media itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "large")
public class EditMediaActivityTabletsTest {
    /**
     * Gives each test a fresh directory for the generated photo and clip, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Taps the main screen's button, which must open the tablet editor with only the media type,
     * then picks the chooser's row of app in it and hands the picker's answer back.
     */
    private EditMediaActivityTablets pick(int button, int mediaType, String app, Intent answer) {
        // Media permissions are granted on the application shadow before MainActivity is built,
        // and they hold for the whole test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MediaPermissions.getMediaPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // Idles the main looper so work posted by the click has run before the started activity is
        // read.
        EditMediaActivityTest.settle();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // The editor is started for a result under request code 999, and this same Intent is then
        // replayed to build the tablet editor.
        assertEquals(999, edit.requestCode);
        assertEquals(EditMediaActivityTablets.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(mediaType, edit.intent.getIntExtra("IntentDataMediaType_Remove_UnWanted_Object", 0));
        // With no picked-media extra, the tablet editor has to pick the media itself, which is why
        // a chooser appears next.
        assertFalse(edit.intent.hasExtra("IntentData_Remove_UnWanted_Object"));

        EditMediaActivityTablets tablet = Robolectric.buildActivity(EditMediaActivityTablets.class, edit.intent).setup().get();
        EditMediaActivityTest.settle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter rows = chooser.getListView().getAdapter();
        // Every row's AppInfo package is compared with the wanted one, and the matching row is
        // clicked; the loop has no break and runs over all rows.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((AppInfo) rows.getItem(i)).packageName.equals(app)) {
                shadowOf(chooser).clickOnItem(i);
            }
        }
        ShadowActivity.IntentForResult pick = shadowOf(tablet).getNextStartedActivityForResult();
        assertEquals(app, pick.intent.getComponent().getPackageName());
        // The picker is started with 988 when the type is 86 (the photo button's value here) and
        // with 987 otherwise, e.g. for the video button's 87.
        assertEquals(mediaType == 86 ? 988 : 987, pick.requestCode);
        // Delivers the prepared answer to the tablet editor as RESULT_OK, then settles so the
        // media is loaded before the caller touches the views.
        shadowOf(tablet).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        EditMediaActivityTest.settle();
        return tablet;
    }

    /**
     * The result code must be RESULT_OK, and the EditMediaModel comes back as a Serializable extra
     * under the same key photoIntent uses for the picked media.
     */
    private static EditMediaModel result(EditMediaActivityTablets tablet) {
        assertEquals(Activity.RESULT_OK, shadowOf(tablet).getResultCode());
        return (EditMediaModel) shadowOf(tablet).getResultIntent().getSerializableExtra("IntentData_Remove_UnWanted_Object");
    }

    @Test
    public void editPhotoPicksAndEditsInTheTabletEditor() throws Exception {
        // What the app's gallery hands back for a picked photo.
        Intent picked = EditMediaActivityTest.photoIntent(tmp.getRoot(), EditMediaActivityTablets.class);
        // The answer names the app's own package, so the chooser row for the app itself is
        // clicked.
        EditMediaActivityTablets tablet = pick(R.id.btn_main_edit_photo, 86, "com.miravio.removeunwantedobject", picked);

        View image = tablet.findViewById(R.id.cImageView);
        View overlay = tablet.findViewById(R.id.fragment_wrapper_overlay);
        // The overlay has the same width and top as the shown image, so overlay coordinates line
        // up with the picture's.
        assertEquals(image.getWidth(), overlay.getWidth());
        assertEquals(image.getTop(), overlay.getTop());
        // Draws a rectangle from (10, 10) to (60, 40) in overlay coordinates.
        EditMediaActivityTest.drag(tablet, tablet.findViewById(R.id.rectangle_overlay_view_remove_object), 10, 10, 60, 40);
        tablet.findViewById(R.id.imageview_done).performClick();

        RemoveObjectsModel rect = result(tablet).RemoveObjectModels.get(0);
        Rect shown = tablet.imageEditor.getCropRects()[0];
        // The stored right edge is the on-screen 60 scaled by 800 / shown width into photo pixels;
        // if the image were shown 400 px wide, it would be 60 * 2 = 120. The bottom edge uses 600
        // / shown height the same way.
        assertEquals(60 * 800f / shown.width(), rect.AreaToDelogo.right, 0.01f);
        assertEquals(40 * 600f / shown.height(), rect.AreaToDelogo.bottom, 0.01f);
    }

    /** Another app answers with a plain content Uri: the tablet resolves it through the MediaStore. */
    @Test
    public void aPhotoAndAVideoFromAnotherAppAreEditedInTheTabletEditor() throws Exception {
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.files";
        other.activityInfo.name = "org.example.files.Pick";
        other.activityInfo.applicationInfo = new ApplicationInfo();
        other.activityInfo.applicationInfo.packageName = "org.example.files";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String type : new String[]{"image/*", "video/*"}) {
            pm.addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType(type), other);
        }
        // The installed TestMediaStore hands out the content Uris given to the editor: add for the
        // photo file, insert for the clip's column values.
        TestMediaStore store = TestMediaStore.install();
        File photo = TestMediaStore.ffmpeg(new File(tmp.getRoot(), "photo.jpg"), "-f", "lavfi", "-i",
                "testsrc=size=320x240", "-frames:v", "1");
        // The clip's row carries its file path, a duration of 2000 and a 640x360 resolution, which
        // the later assertions read back through the editor.
        ContentValues clip = new ContentValues();
        clip.put("title", "clip");
        clip.put("_data", VideoEditorTest.clip(tmp.getRoot()).getPath());
        clip.put("duration", 2000);
        clip.put("resolution", "640x360");

        EditMediaActivityTablets tablet = pick(R.id.btn_main_edit_photo, 86, "org.example.files",
                new Intent().setData(store.add(photo, 100)));
        // The content Uri from the outside app has been resolved back to the photo's file path.
        assertEquals(photo.getPath(), tablet.editMediaModel.EditingMedia.ContentPath);
        EditMediaActivityTest.drag(tablet, tablet.findViewById(R.id.rectangle_overlay_view_remove_object), 10, 10, 60, 40);
        tablet.findViewById(R.id.imageview_done).performClick();
        assertEquals(1, result(tablet).RemoveObjectModels.size());

        tablet = pick(R.id.btn_main_edit_video, 87, "org.example.files",
                new Intent().setData(store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip)));
        // The seek bar's maximum equals the row's duration column, 2000.
        assertEquals(2000, ((SeekBar) tablet.findViewById(R.id.cSeekBar)).getMax());
        EditMediaActivityTest.drag(tablet, tablet.findViewById(R.id.rectangle_overlay_view_remove_object), 20, 20, 120, 80);
        tablet.findViewById(R.id.imageview_done).performClick();
        EditMediaActivityTest.settle();
        // For a video, done first shows a FreeCropDialog for the output size, and the result is
        // read only after an item is picked.
        FreeCropDialog sizes = (FreeCropDialog) tablet.getSupportFragmentManager().findFragmentByTag(FreeCropDialog.class.getName());
        shadowOf((AlertDialog) sizes.getDialog()).clickOnItem(0); // the original size
        EditMediaActivityTest.settle();
        EditMediaModel video = result(tablet);
        assertEquals("clip", video.EditingMedia.Title);
        // Picking the original size keeps the width 640 from the row's resolution column.
        assertEquals(640, video.EditingMedia.getFinalResolution().x);
        assertEquals(1, video.RemoveObjectModels.size());
    }
}
