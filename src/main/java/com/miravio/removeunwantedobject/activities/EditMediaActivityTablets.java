/*
 * Starts in two phases. With no media yet, setupViews opens an external picker instead of building
 * the editor. The picked result becomes a VisualMediaModel stored in editMediaModel.EditingMedia.
 * setupViews then runs again and builds the normal editor with its own done handler. Each media
 * layout change posts an update to the overlay wrapper.
 */
package com.miravio.removeunwantedobject.activities;

import app.duration.ui.ClickHandler;

import app.media.MediaStoreQueries;
import app.media.MediaUtils;
import app.media.SettingsLayoutRunnable;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.model.gallery.GalleryContentModel;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

/**
 * The editor on large screens. MainActivity opens it with only the media type: it picks the media
 * through the same picker as the phone path, then edits it as EditMediaActivity does, and the
 * overlays follow each new layout of the media.
 */
public class EditMediaActivityTablets extends EditMediaActivity {
    public final LayoutHelper layoutHelper = new LayoutHelper();

    public final class LayoutHelper {
        /**
         * Returns the current layout params of imageEditor's image, read again on each call.
         */
        public FrameLayout.LayoutParams getFrameLayoutParams() {
            return imageEditor.getImageLayoutParams();
        }
    }

    @Override
    public void setupViews() {
        if (editMediaModel.EditingMedia == null) {
            // 86 is the image type; any other value is handled as video.
            boolean image = editMediaModel.MediaType == 86;
            Intent sourceIntent = new Intent();
            sourceIntent.putExtra("IntentDataMediaType_Remove_UnWanted_Object", editMediaModel.MediaType);
            // EXTRA_LOCAL_ONLY asks pickers to offer only content already on the device.
            sourceIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            // The request code is 988 for images and 987 for videos, which is what
            // onActivityResult checks.
            MediaUtils.launchExternalApp(this, Intent.ACTION_GET_CONTENT, null, image ? "image/*" : "video/*",
                    getString(image ? R.string.str_select_image : R.string.str_select_video), image ? 988 : 987,
                    getString(image ? R.string.str_image_not_valid_title : R.string.str_clip_not_valid_title),
                    sourceIntent);
            // Returns before super.setupViews, so no editor views exist until media arrives.
            return;
        }
        super.setupViews();
        // Runs after the base views exist, and replaces any click handler super set on the done
        // button.
        findViewById(R.id.imageview_done).setOnClickListener(new ClickHandler(this, 6));
    }

    /** The picked media (987 video, 988 image) is edited here; no media leaves the editor. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 987 && requestCode != 988) {
            return;
        }
        GalleryContentModel model = null;
        // Any exception while reading the extra or resolving the Uri is ignored and leads to the
        // cancel path.
        try {
            // A cancelled pick or missing data leaves model null, which also leads to the cancel
            // path.
            if (resultCode == RESULT_OK && data != null) {
                // Another app answers with a plain Uri: resolved as MainActivity resolves it.
                model = data.hasExtra("IntentData_Remove_UnWanted_Object")
                        ? (GalleryContentModel) data.getSerializableExtra("IntentData_Remove_UnWanted_Object")
                        : MediaStoreQueries.resolveGalleryContent(this, data.getData(), requestCode == 987 ? 87 : 86);
            }
        } catch (Exception ignored) {
        }
        // Anything other than a VisualMediaModel with a valid path closes the editor. The toast
        // shows only when a pick came back as RESULT_OK, not when the user backed out.
        if (!(model instanceof VisualMediaModel) || !model.isContentPathValid()) {
            if (resultCode == RESULT_OK) {
                MediaUtils.showToast(Toast.LENGTH_LONG, getString(requestCode == 987
                        ? R.string.str_clip_not_valid_title : R.string.str_image_not_valid_title));
            }
            // Cancels and finishes, so the caller gets no media.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        VisualMediaModel media = (VisualMediaModel) model;
        if (editMediaModel.MediaType == 87) {
            // For video the dimensions are read; if that returns null, the picked model is kept as
            // it is.
            VisualMediaModel read = MediaUtils.readVideoDimensions(media);
            media = read != null ? read : media;
        }
        editMediaModel.EditingMedia = media;
        // This second call finds EditingMedia set and builds the editor.
        setupViews();
    }

    @Override
    public void onMediaLayoutChanged() {
        // Posted so the update runs after the pending layout pass, when the new sizes are in
        // place.
        findViewById(R.id.fragment_wrapper_overlay).post(new SettingsLayoutRunnable(this, 1));
    }
}
