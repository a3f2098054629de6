/*
 * Drives MediaGalleryActivity under Robolectric against a TestMediaStore filled separately by each
 * test, then checks what the list shows. Every test builds the activity through open(), which runs
 * it to resumed and then drains the main looper, so queued loading has finished before assertions
 * read the adapter or the views. Media permissions are granted in setUp before any activity
 * starts. Seeded recents and saved items go through PreferenceStore and the store.
 */
package com.miravio.removeunwantedobject.picker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.TestMediaStore;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.activities.MediaGalleryActivity;
import com.miravio.removeunwantedobject.model.gallery.GalleryContentModel;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

import app.media.MediaPermissions;
import app.media.MediaUtils;
import app.media.ObjectSerializer;
import app.media.PreferenceStore;

/** The gallery (recents, section headers, what it leaves out), Saved projects, no storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaGalleryTest {
    /**
     * A field initializer, so each test method, which JUnit runs on a fresh instance, gets the
     * result of its own install() call.
     */
    private final TestMediaStore store = TestMediaStore.install();

    @Before
    public void setUp() {
        // Granted before any activity is built, so the gallery can load straight away; in the
        // no-storage test the storage check alone stops it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MediaPermissions.getMediaPermissions());
    }

    /**
     * setup() takes the activity through create, start and resume, and idle() then runs whatever
     * those steps posted, so the adapter is settled when the caller reads it.
     */
    private static MediaGalleryActivity open(Intent intent) {
        MediaGalleryActivity gallery = Robolectric.buildActivity(MediaGalleryActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return gallery;
    }

    @Test
    public void galleryListsRecentsFirstUnderSectionHeaders_andAPickBecomesTheFirstRecent() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        for (int i = 0; i < 6; i++) {
            // The second argument sets the order: img5, added with 5, is expected first under the
            // all-media header and img0 last.
            store.add(new File(dir, "img" + i + ".jpg"), i);
        }
        // Only img5.jpg is actually written to disk; the other five exist only as store entries,
        // which is enough for titles but not for a decoded thumbnail.
        dir.mkdirs();
        TestMediaStore.ffmpeg(new File(dir, "img5.jpg"), "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1");
        // A GIF and an image in the app's own media directory are added with the largest values,
        // 50 and 60, yet neither may appear in the rows asserted below.
        store.add(new File(dir, "anim.gif"), 50);
        store.add(new File(MediaUtils.getMediaDirectory(86), "result.jpg"), 60);
        ArrayList<VisualMediaModel> recents = new ArrayList<>();
        // Seeds one recent entry, so a Recent section holding a single row is expected ahead of
        // the all-media section.
        recents.add(new VisualMediaModel("earlier", new File(dir, "earlier.jpg").getAbsolutePath(), 9L, 86));
        PreferenceStore.setPreferenceValue(ObjectSerializer.serialize(recents), "PreferenceRecentImages");

        MediaGalleryActivity gallery = open(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .setClass(RuntimeEnvironment.getApplication(), MediaGalleryActivity.class));
        assertEquals(gallery.getString(R.string.select_image_title), ((TextView) gallery.findViewById(R.id.gallery_title)).getText().toString());
        StringBuilder rows = new StringBuilder();
        for (GalleryContentModel item : gallery.adapter.items) {
            // Sections print as bracketed titles and media rows as bare titles, which turns the
            // whole adapter order into one comparable line.
            rows.append(item.IsSection ? "[" + item.Title + "]" : item.Title).append(' ');
        }
        assertEquals("[" + gallery.getString(R.string.section_recent_media) + "] earlier ["
                + gallery.getString(R.string.section_all_media) + "] img5 img4 img3 img2 img1 img0 ", rows.toString());
        RecyclerView list = gallery.findViewById(R.id.gallery_recycler_view);
        assertEquals(gallery.getString(R.string.section_recent_media),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gallery_section_title)).getText().toString());
        // img5's thumbnail, decoded off the main thread from the file itself.
        list.scrollToPosition(3);
        shadowOf(getMainLooper()).idle();
        ImageView thumbnail = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.gallery_row_thumbnail);
        // Polls up to 100 times with 20 ms sleeps, about 2 s, because the decode runs on another
        // thread and its result only lands after the main looper runs; 320 is the testsrc width
        // used to write img5.
        for (int i = 0; i < 100 && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(320, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        // Rows are: 0 Recent header, 1 earlier, 2 all-media header, 3 img5, 4 img4, so this click
        // picks img4.
        list.scrollToPosition(4);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The pick goes to the front of the stored recents and pushes the seeded entry to the
        // second slot.
        ArrayList<GalleryContentModel> stored = PreferenceStore.getStoredArrayList("PreferenceRecentImages");
        assertEquals("img4", stored.get(0).Title);
        assertEquals("earlier", stored.get(1).Title);
    }

    @Test
    public void savedProjectsOpensTheGalleryAsWritten_withoutAMediaType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_view_saved_projects).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Only the directory-only extra is present, and no media type; with that, the gallery
        // shows its message in place of the list.
        assertTrue(next.hasExtra("IntentDataSelectMediaInDirectoryOnly_Remove_UnWanted_Object"));
        MediaGalleryActivity gallery = open(next);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_message_container).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_recycler_view).getVisibility());
        assertEquals(gallery.getString(R.string.select_media_type_title), ((TextView) gallery.findViewById(R.id.gallery_title)).getText().toString());
        gallery.findViewById(R.id.gallery_close_button).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void savedProjectsOfOneTypeListEachFileOnce() throws Exception {
        // The file exists on disk and is also registered in the store, so both routes can find it
        // and the gallery must still list it only once.
        File saved = new File(MediaUtils.getMediaDirectory(86), "result.jpg");
        assertTrue(saved.createNewFile());
        store.add(saved, 60);
        MediaGalleryActivity gallery = open(new Intent().putExtra("IntentDataMediaType_Remove_UnWanted_Object", 86)
                .putExtra("IntentDataSelectMediaInDirectoryOnly_Remove_UnWanted_Object", true)
                .setClass(RuntimeEnvironment.getApplication(), MediaGalleryActivity.class));
        // A size of 1 also shows that no section header row is added in directory-only mode.
        assertEquals(1, gallery.adapter.items.size());
    }

    @Test
    public void storageNotMountedShowsOnlyItsDialog() {
        // Set before the activity is built, so its startup already sees removed storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MediaGalleryActivity gallery = open(new Intent().putExtra("IntentDataMediaType_Remove_UnWanted_Object", 86)
                .setClass(RuntimeEnvironment.getApplication(), MediaGalleryActivity.class));
        assertEquals(gallery.getString(R.string.storage_not_mounted_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The adapter is still null: the storage dialog stops loading before any list is set up.
        assertNull(gallery.adapter);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }
}
