/*
 * Shows a list of the device's images or videos, read from MediaStore, through a GalleryAdapter
 * that also receives a MediaSelectionListener. onCreate checks that external storage is mounted
 * and that media permissions are granted. resolveMediaTypeAndLoad then sets mediaType from the
 * launching intent, and populateGallery builds the list and binds it to the RecyclerView. With the
 * directory-only extra, only media inside the app's per-type folder is listed; otherwise media
 * under the app's folder is excluded, and stored recent picks can be placed first. Ad observers
 * share one CompositeDisposable that onDestroy disposes, and request code 1446 refreshes
 * pendingModel in the adapter.
 */
package com.miravio.removeunwantedobject.activities;

import ads.AdResultConsumer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.removeunwantedobject.model.ExtendedFile;
import com.miravio.removeunwantedobject.model.gallery.GalleryContentModel;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;
import com.telriro.ads.config.PHAdSize;
import com.telriro.permissions.MultiplePermissionsRequester;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.io.File;
import java.util.ArrayList;

import app.media.DelayedPlaybackTask;
import app.media.DialogHelper;
import app.media.MediaPermissions;
import app.media.MediaStoreQueries;
import app.media.MediaUtils;
import app.media.PreferenceStore;

import app.duration.ui.GalleryAdapter;

public class MediaGalleryActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public GalleryAdapter adapter;
    public MultiplePermissionsRequester permissionsRequester;

    public int mediaType;

    public FrameLayout adContainer;

    /**
     * Holds each ad observer created in onCreate and in onConfigurationChanged, so every one of
     * them is disposed together in onDestroy.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Read and cleared only in onActivityResult for request code 1446.
     */
    public GalleryContentModel pendingModel = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558541);

        // Built before the storage check because requestMediaPermissions below needs it when
        // permission is not yet granted.
        permissionsRequester = new MultiplePermissionsRequester(this, MediaPermissions.getMediaPermissions());

        adContainer = findViewById(2131362197);

        // Without mounted external storage the gallery is never populated; the dialog's callback
        // finishes the activity.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (MediaPermissions.hasMediaPermissions(this)) {
                resolveMediaTypeAndLoad();
            } else {
                // The callback runs the same loading path as the already-granted case.
                MediaPermissions.requestMediaPermissions(this, permissionsRequester,
                        () -> resolveMediaTypeAndLoad());
            }
        } else {
            DialogHelper.showDialog(this,
                    getString(2131886313),
                    getString(2131886301),
                    getString(2131886184),
                    this::finish);
        }

        PHAdSize adSize = PHAdSize.MEDIUM_RECTANGLE;
        // The ad request is made only when c_2.b() returns false.
        if (!com.telriro.premiumhelper.c_2.b()) {
            ConsumerSingleObserver observer = new ConsumerSingleObserver<>(new AdResultConsumer(this, 15), Functions.ON_ERROR_MISSING);
            DelayedPlaybackTask.create(adSize).subscribe(observer);
            disposables.add(observer);
        }

    }


    @Override
    public final void triggerBackButton() {
        // Goes through the click listener that populateGallery sets on this view, which finishes
        // the activity.
        findViewById(2131362001).performClick();
    }


    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PHAdSize adSize = PHAdSize.MEDIUM_RECTANGLE;
        // Only a landscape configuration on a device where isNotPhone returns false switches to an
        // adaptive anchored banner. Every other case keeps MEDIUM_RECTANGLE.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (MediaUtils.isNotPhone(this)) {
                adSize = PHAdSize.MEDIUM_RECTANGLE;
            } else {
                adSize = PHAdSize.adaptiveAnchoredBanner(this);
            }
        } else {
            adSize = PHAdSize.MEDIUM_RECTANGLE;
        }
        // Each configuration change adds a new observer to disposables. Earlier ones stay in the
        // set until onDestroy.
        if (!com.telriro.premiumhelper.c_2.b()) {
            ConsumerSingleObserver observer = new ConsumerSingleObserver<>(new AdResultConsumer(this, 15), Functions.ON_ERROR_MISSING);
            DelayedPlaybackTask.create(adSize).subscribe(observer);
            disposables.add(observer);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }


    public final void resolveMediaTypeAndLoad() {
        if (getIntent().getType() != null) {
            mediaType = getIntent().getType().equals("video/*") ? 87 : (getIntent().getType().equals("image/*") ? 86 : 88);
        } else {
            mediaType = getIntent().getIntExtra("IntentDataMediaType_Remove_UnWanted_Object", 88);
        }
        populateGallery();
    }

    public final void populateGallery() {
        findViewById(2131362001).setOnClickListener(v -> finish());
        // All three views are hidden first, so each call starts from the same state before one
        // branch makes its own views visible again.
        findViewById(2131362742).setVisibility(View.GONE);
        findViewById(2131362562).setVisibility(View.GONE);
        findViewById(2131362319).setVisibility(View.GONE);

        if (mediaType == 88) {
            // Type 88 shows only this panel and builds no adapter. Its retry button calls
            // populateGallery again with the same mediaType.
            findViewById(2131362319).setVisibility(View.VISIBLE);

            ((TextView) findViewById(2131362723)).setText(getString(2131886385));
            findViewById(2131362021).setOnClickListener(v -> populateGallery());
            findViewById(2131362023).setOnClickListener(v -> finish());

        } else {
            findViewById(2131362742).setVisibility(View.VISIBLE);
            findViewById(2131362562).setVisibility(View.VISIBLE);

            if (mediaType == 86) {
                ((TextView) findViewById(2131362723)).setText(getString(2131886390));
            } else {
                ((TextView) findViewById(2131362723)).setText(getString(2131886391));
            }

            String[] params;
            String query;
            // Only this folder's name is used, inside the LIKE patterns below.
            File appDirectory = new File(MediaUtils.getAppMediaDirectory());

            if (getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly_Remove_UnWanted_Object")) {
                // Only media stored in the app's own folder for this media type
                File directory = new File(MediaUtils.getMediaDirectory(mediaType));
                params = new String[1];
                // Matches any path that contains the app folder name followed by the per-type
                // folder name as consecutive path segments.
                params[0] = "%" + File.separator + appDirectory.getName() + File.separator + directory.getName() + File.separator + "%";
                query = "_data like ?";
            } else if (mediaType == 86) {
                // For images, both paths under the app folder and paths ending in ".gif" are
                // excluded.
                query = "_data  not like ? and _data not like ?";
                params = new String[2];
                params[0] = "%" + File.separator + appDirectory.getName() + File.separator + "%";
                params[1] = "%.gif";
            } else {
                params = new String[1];
                params[0] = "%" + File.separator + appDirectory.getName() + File.separator + "%";
                query = "_data not like ? ";
            }
            // Any mediaType other than 86 queries the video table. Results come newest first, and
            // wrapping them in a new ArrayList gives a list that the code below can append to and
            // insert into.
            ArrayList<GalleryContentModel> mediaList = new ArrayList<>(MediaStoreQueries.queryMediaList(
                    this,
                    mediaType == 86 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mediaType,
                    query,
                    params,
                    "date_modified DESC",
                    false
            ));
            // On Q and later, files found directly in the per-type folder and missing from the
            // query results are appended after them with id -2L. They are therefore not part of
            // the date_modified ordering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The directory scan runs only in directory-only mode. A null from listFiles, for
                // example on an I/O error, skips it.
                if (getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly_Remove_UnWanted_Object")) {
                    File directory = new File(MediaUtils.getMediaDirectory(mediaType));
                    if (directory.exists() && directory.isDirectory()) {
                        File[] filesList = directory.listFiles();
                        if (filesList != null) {
                            for (File file : filesList) {
                                // a file that the query already found is not listed twice
                                if (mediaList.stream().anyMatch(m -> file.getAbsolutePath().equals(m.ContentPath))) continue;

                                ExtendedFile extendedFile = new ExtendedFile(file.getAbsolutePath());

                                VisualMediaModel visualMediaModel = new VisualMediaModel(extendedFile.getFilenameWithoutExtension(), extendedFile.getFile().getAbsolutePath(), -2L, mediaType);
                                // Date and size come from the file itself because these entries
                                // were not returned by the MediaStore query.
                                visualMediaModel.DateModified = file.lastModified();
                                visualMediaModel._FileSize = file.length();
                                mediaList.add(visualMediaModel);
                            }
                        }
                    }
                }
            }
            // With an empty list only view 2131362742 is hidden. An adapter is still bound below
            // with no items.
            if (mediaList.size() == 0) {
                findViewById(2131362742).setVisibility(View.GONE);
            } else if (mediaList.size() > 5) {
                ArrayList<VisualMediaModel> recentlySelected = null;
                // Recent picks are never shown in directory-only mode.
                if (!getIntent().hasExtra("IntentDataSelectMediaInDirectoryOnly_Remove_UnWanted_Object")) {
                    if (mediaType == 86) {
                        recentlySelected = PreferenceStore.getStoredArrayList("PreferenceRecentImages");
                    } else {
                        recentlySelected = PreferenceStore.getStoredArrayList("PreferenceRecentVideos");
                    }
                }

                if (recentlySelected != null && recentlySelected.size() > 0) {
                    GalleryContentModel separator = new VisualMediaModel(getString(2131886170), mediaType);
                    separator.IsSection = true;
                    mediaList.add(0, separator);

                    boolean isRecentGroupVisible = false;
                    // Each item is inserted at index 0 while the index walks backwards, which
                    // keeps the stored order. With recents [A, B] and the list [S, X], the steps
                    // give [B, S, X] and then [A, B, S, X]. The header added next gives [H, A, B,
                    // S, X].
                    for (int i = recentlySelected.size() - 1; i >= 0; i--) {
                        mediaList.add(0, recentlySelected.get(i));
                        isRecentGroupVisible = true;
                    }

                    // This is true whenever the loop ran at least once, which the size check above
                    // guarantees.
                    if (isRecentGroupVisible) {
                        separator = new VisualMediaModel(getString(2131886188), mediaType);
                        separator.IsSection = true;
                        mediaList.add(0, separator);
                    }
                }
            }
            // The adapter is created on every non-88 pass, so a repeated populateGallery call
            // replaces the previous adapter.
            adapter = new GalleryAdapter(this, mediaList, new MediaSelectionListener(this), mediaType);
            RecyclerView mediaRecycler = findViewById(2131362562);
            mediaRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            mediaRecycler.setAdapter(adapter);
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 122 ||
                requestCode == 123) {
            // intentionally left blank
        } else if (requestCode == 1446) {
            // pendingModel is cleared only when the result is RESULT_OK. Any other result code
            // leaves it set.
            if (resultCode == RESULT_OK) {
                if (adapter != null && pendingModel != null) {
                    // Both fields are checked because the adapter exists only after a non-88
                    // populateGallery pass.
                    adapter.refreshItem(pendingModel);
                }
                pendingModel = null;
            }
        }
    }
}
