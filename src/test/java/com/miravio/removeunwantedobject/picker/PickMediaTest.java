/*
 * Walks MainActivity's edit-photo flow under Robolectric: permission request, app chooser, the
 * in-app gallery started for request 988, and the editor started for request 999. Results are
 * handed back with receiveResult or callOnActivityResult, because started activities are never run
 * on their own here. Further tests cover a saved draft stored under PreferenceSavedImageDraft,
 * picks whose path no longer matches a file, a storage-documents URI, and images shared with
 * ACTION_SEND. Each test gets its own temporary folder and TestMediaStore, and permissions are
 * granted only where a test calls grant().
 */
package com.miravio.removeunwantedobject.picker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.TestMediaStore;
import com.miravio.removeunwantedobject.activities.EditMediaActivity;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.activities.MediaGalleryActivity;
import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import app.media.AppInfo;
import app.media.MediaPermissions;
import app.media.ObjectSerializer;
import app.media.PreferenceStore;
import dialogs.DraftDialogFragment;

/** Edit photo through permission, chooser and gallery; drafts; bad picks; shares. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickMediaTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final TestMediaStore store = TestMediaStore.install();

    private File photo() throws Exception {
        // Writes a real 320x240 JPEG through the ffmpeg helper, so code that opens or measures the
        // file has actual content to read.
        return TestMediaStore.ffmpeg(new File(tmp.getRoot(), "photo.jpg"), "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1");
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MediaPermissions.getMediaPermissions());
    }

    private static MainActivity clickEdit(MainActivity main) {
        main.findViewById(R.id.btn_main_edit_photo).performClick();
        // Runs whatever the click posted to the main looper before the caller looks for dialogs,
        // fragments or started activities.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /**
     * Stores a serialized draft pointing at media under the key read when Edit photo is clicked;
     * whether that file exists decides between the draft offer and the picker.
     */
    private static EditMediaModel draft(File media) throws Exception {
        EditMediaModel draft = new EditMediaModel();
        draft.MediaType = 86;
        draft.EditingMedia = new VisualMediaModel("photo", media.getAbsolutePath(), 1L, 86);
        PreferenceStore.setPreferenceValue(ObjectSerializer.serialize(draft), "PreferenceSavedImageDraft");
        return draft;
    }

    private static VisualMediaModel editorModel(MainActivity main) {
        return editorModel(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * A pick is expected to start the editor with request code 999, EditMediaActivity as target
     * and type 86, carrying a VisualMediaModel under the data extra; a draft launch carries other
     * values and is checked inline instead.
     */
    private static VisualMediaModel editorModel(ShadowActivity.IntentForResult edit) {
        assertEquals(999, edit.requestCode);
        assertEquals(EditMediaActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(86, edit.intent.getIntExtra("IntentDataMediaType_Remove_UnWanted_Object", 0));
        return (VisualMediaModel) edit.intent.getSerializableExtra("IntentData_Remove_UnWanted_Object");
    }

    @Test
    public void editPhotoAsksPermissionThenPicksInTheAppsGallery() throws Exception {
        File photo = photo();
        store.add(photo, 100);
        MainActivity main = clickEdit(Robolectric.buildActivity(MainActivity.class).setup().get());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Nothing is granted yet, so the click must request permissions, the images permission
        // among them.
        assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.READ_MEDIA_IMAGES"));
        grant();
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not answer the request by itself, so a fully granted result is
        // delivered with the same request code and permission list.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        shadowOf(getMainLooper()).idle();

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        assertEquals(main.getString(R.string.media_editor), ((AppInfo) chooser.getListView().getAdapter().getItem(0)).label);
        // The chooser holds a single entry, labelled with the media_editor string, so item 0 is
        // the app's own gallery.
        shadowOf(chooser).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(988, pick.requestCode);

        // The gallery is built from the exact intent MainActivity started, so that intent's extras
        // decide what it lists.
        MediaGalleryActivity gallery = Robolectric.buildActivity(MediaGalleryActivity.class, pick.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = gallery.findViewById(R.id.gallery_recycler_view);
        // Clicking position 0 selects the one stored photo, and the gallery finishes with
        // RESULT_OK.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Hands the gallery's result intent back as the answer to request 988, which makes
        // MainActivity start the editor.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(photo.getAbsolutePath(), editorModel(edit).ContentPath);
        // Building the editor from the launch intent shows that the intent holds enough for
        // EditMediaActivity to load the photo and stay open.
        EditMediaActivity editor = Robolectric.buildActivity(EditMediaActivity.class, edit.intent).setup().get();
        assertEquals(photo.getAbsolutePath(), editor.editMediaModel.EditingMedia.ContentPath);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void dontAskAgainRemembersTheGalleryAndSkipsTheChooser() {
        grant();
        MainActivity main = clickEdit(Robolectric.buildActivity(MainActivity.class).setup().get());
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) shadowOf(chooser).getView()).setChecked(true);
        shadowOf(chooser).clickOnItem(0);
        assertEquals(MediaGalleryActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The choice is stored under a key of action and type joined by a comma, with package name
        // and activity class, also comma-joined, as the value.
        assertEquals("com.miravio.removeunwantedobject," + MediaGalleryActivity.class.getName(),
                PreferenceStore.getPreferenceValue("", "android.intent.action.GET_CONTENT,image/*"));

        clickEdit(main);
        // The latest dialog is still the earlier one, so the second click opened no new chooser
        // and went straight to the gallery with 988.
        assertEquals(chooser, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(988, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void storedDraftIsOfferedAndContinuedInTheEditor() throws Exception {
        File photo = photo();
        draft(photo);
        grant();
        MainActivity main = clickEdit(Robolectric.buildActivity(MainActivity.class).setup().get());
        DraftDialogFragment offer = (DraftDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(DraftDialogFragment.class.getName());
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(999, edit.requestCode);
        assertEquals(91, edit.intent.getIntExtra("IntentDataMediaType_Remove_UnWanted_Object", 0));
        EditMediaModel model = (EditMediaModel) edit.intent.getSerializableExtra("IntentData_Remove_UnWanted_Object");
        assertEquals(photo.getAbsolutePath(), model.EditingMedia.ContentPath);
    }

    @Test
    public void draftWhoseFileIsGoneIsClearedAndThePickerOpens() throws Exception {
        // gone.jpg is never created, so the stored draft points at a missing file.
        draft(new File(tmp.getRoot(), "gone.jpg"));
        grant();
        MainActivity main = clickEdit(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The draft preference is reset to an empty string, no offer fragment is added, and the
        // chooser dialog shows instead.
        assertEquals("", PreferenceStore.getPreferenceValue("", "PreferenceSavedImageDraft"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(DraftDialogFragment.class.getName()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void invalidPickShowsTheToastAndReopensTheGallery_staleOneIsFoundByTitle() throws Exception {
        File photo = photo();
        store.add(photo, 100);
        grant();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String moved = new File(tmp.getRoot(), "moved/photo.jpg").getAbsolutePath();
        // Fakes the gallery's answer with a path that does not exist but a title matching the
        // stored photo; the editor must still receive the store's real path.
        shadowOf(main).callOnActivityResult(988, Activity.RESULT_OK, new Intent()
                .putExtra("IntentData_Remove_UnWanted_Object", new VisualMediaModel("photo", moved, 1L, 86)));
        assertEquals(photo.getAbsolutePath(), editorModel(main).ContentPath);

        // With a title no stored media has, the pick is rejected with a toast, and the gallery is
        // started again for 988 with the same type.
        shadowOf(main).callOnActivityResult(988, Activity.RESULT_OK, new Intent()
                .putExtra("IntentData_Remove_UnWanted_Object", new VisualMediaModel("nowhere", moved, 2L, 86)));
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.str_image_not_valid_title), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(988, again.requestCode);
        assertEquals(MediaGalleryActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(86, again.intent.getIntExtra("IntentDataMediaType_Remove_UnWanted_Object", 0));
    }

    @Test
    public void aPickFromTheStorageDocumentsProviderIsFoundByItsPath() throws Exception {
        File photo = TestMediaStore.ffmpeg(new File(Environment.getExternalStorageDirectory(), "photo.jpg"), "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1");
        store.add(photo, 100);
        grant();
        // Registers a documents provider under the external storage authority, so the returned
        // document URI is recognised as coming from it.
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = "com.android.externalstorage.documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The document id primary:photo.jpg must resolve to photo.jpg at the external storage
        // root, the same file that was added to the store.
        shadowOf(main).callOnActivityResult(988, Activity.RESULT_OK, new Intent()
                .setData(DocumentsContract.buildDocumentUri(documents.providerInfo.authority, "primary:photo.jpg")));
        assertEquals(photo.getAbsolutePath(), editorModel(main).ContentPath);
    }

    @Test
    public void sharedImageOpensTheEditor_unknownOneSentLaterFinishes() throws Exception {
        File photo = photo();
        // add returns the content URI of the stored photo, which is sent as the shared stream.
        Uri shared = store.add(photo, 100);
        grant();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, send).setup();
        assertEquals(photo.getAbsolutePath(), editorModel(controller.get()).ContentPath);

        // A second share reaches the running activity through newIntent with image id 404, a URI
        // this test treats as unknown; the activity finishes and shows the loading error toast.
        controller.newIntent(new Intent(send).putExtra(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 404)));
        shadowOf(getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(controller.get().getString(R.string.str_error_loading_file_title), ShadowToast.getTextOfLatestToast());
    }
}
