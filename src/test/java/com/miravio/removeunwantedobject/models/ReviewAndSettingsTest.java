/*
 * Covers the review screen and the settings dialog. ReviewAppActivity opens the app's store page
 * and counts a review only when the user stayed away long enough. SettingsDialog, opened from the
 * navigation header, writes the save-mode preference and clears stored picker apps. Store visits
 * are simulated by moving the activity's recorded visit time back and delivering a canceled
 * result.
 */
package com.miravio.removeunwantedobject.models;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.material.navigation.NavigationView;
import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.activities.ReviewAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.media.PreferenceStore;
import dialogs.SettingsDialog;

/** The review screen and the settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAndSettingsTest {

    /**
     * After one simulated store visit of millisAway, returns the stored
     * "PreferenceReviewSubmitted" flag, or false if it was never written.
     */
    private static boolean reviewAfterStoreVisit(long millisAway) {
        ReviewAppActivity review = Robolectric.buildActivity(ReviewAppActivity.class).setup().get();
        review.findViewById(R.id.rl_review).performClick();
        ShadowActivity.IntentForResult store = shadowOf(review).getNextStartedActivityForResult();
        // The store is opened for a result under 622, with a VIEW Intent whose data ends in the
        // app's package id.
        assertEquals(622, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertTrue(store.intent.getDataString().endsWith("id=" + review.getPackageName()));
        // Moving lastStoreVisitTime back by millisAway makes the return look that much later
        // without waiting.
        review.lastStoreVisitTime -= millisAway;
        // The result is RESULT_CANCELED in both calls, so only the elapsed time decides, and the
        // review screen finishes either way.
        shadowOf(review).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertTrue(review.isFinishing());
        return (Boolean) PreferenceStore.getPreferenceValue(false, "PreferenceReviewSubmitted");
    }

    @Test
    public void reviewCountsOnlyAfterMoreThanTenSecondsInTheStore_backCloses() {
        // 2 s away does not count as a review, while 11 s does.
        assertFalse(reviewAfterStoreVisit(2000));
        assertTrue(reviewAfterStoreVisit(11000));
        ReviewAppActivity review = Robolectric.buildActivity(ReviewAppActivity.class).setup().get();
        review.findViewById(R.id.img_back).performClick();
        assertTrue(review.isFinishing());
    }

    @Test
    public void settingsToggleOpensSettingsThatStoreTheChoiceAndForgetPickerApps() {
        PreferenceStore.setPreferenceValue("com.example.gallery,com.example.gallery.Pick",
                Intent.ACTION_GET_CONTENT + ",image/*");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.settings_toggle).performClick();
        shadowOf(getMainLooper()).idle();
        SettingsDialog settings = (SettingsDialog) main.getSupportFragmentManager()
                .findFragmentByTag(SettingsDialog.class.getName());
        View view = settings.requireView();
        // Save as new is checked by default.
        assertTrue(((RadioButton) view.findViewById(R.id.settings_save_as_new)).isChecked());

        view.findViewById(R.id.settings_overwrite).performClick();
        // The read's default is 627, so getting 625 shows that overwrite wrote it; the next read
        // defaults to 0, so its 627 must come from save as new.
        assertEquals(625, PreferenceStore.getPreferenceValue(627, "PreferenceOverwriteOrSaveAsNew"));
        view.findViewById(R.id.settings_save_as_new).performClick();
        assertEquals(627, PreferenceStore.getPreferenceValue(0, "PreferenceOverwriteOrSaveAsNew"));

        view.findViewById(R.id.settings_clear_apps).performClick();
        // After clearing apps, the picker key reads as the empty default.
        assertEquals("", PreferenceStore.getPreferenceValue("", Intent.ACTION_GET_CONTENT + ",image/*"));

        view.findViewById(R.id.settings_close).performClick();
        // Idling lets the dismissal run, so the fragment is gone from the manager.
        shadowOf(getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SettingsDialog.class.getName()));
    }
}
