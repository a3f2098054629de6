/*
 * Keeps recents in preferences as one serialized ArrayList per media type. Each pick is moved to
 * the front before it is returned to the caller and the gallery closes.
 */
package com.miravio.removeunwantedobject.activities;

import android.app.Activity;
import android.content.Intent;

import com.miravio.removeunwantedobject.model.gallery.GalleryContentModel;

import java.io.IOException;
import java.util.ArrayList;

import app.media.ObjectSerializer;
import app.media.PreferenceStore;

/**
 * A pick in the gallery: the model goes first in the recents of its media type (at most
 * MAX_RECENTS, no path twice) and is returned to the caller with RESULT_OK.
 */
public final class MediaSelectionListener {
    public static final int MAX_RECENTS = 5;
    public final MediaGalleryActivity activity;

    public MediaSelectionListener(MediaGalleryActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(GalleryContentModel model) {
        // Null picks and section header rows are ignored, and the gallery stays open.
        if (model == null || model.IsSection) {
            return;
        }
        // 86 selects the image recents; every other type uses the video list.
        String key = activity.mediaType == 86 ? "PreferenceRecentImages" : "PreferenceRecentVideos";
        ArrayList<GalleryContentModel> recents = PreferenceStore.getStoredArrayList(key);
        if (recents == null) {
            recents = new ArrayList<>();
        }
        // Walks backwards so removing an entry doesn't shift the ones still to be checked.
        // String.valueOf turns a null stored path into "null" instead of throwing.
        for (int i = recents.size() - 1; i >= 0; i--) {
            if (String.valueOf(recents.get(i).ContentPath).equals(model.ContentPath)) {
                recents.remove(i);
            }
        }
        recents.add(0, model);
        // For example, five stored entries plus a new path make six, and the oldest one at the end
        // is dropped.
        while (recents.size() > MAX_RECENTS) {
            recents.remove(recents.size() - 1);
        }
        // A failed save is only logged, and the pick is still returned.
        try {
            PreferenceStore.setPreferenceValue(ObjectSerializer.serialize(recents), key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent result = new Intent();
        result.putExtra("IntentData_Remove_UnWanted_Object", model);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
