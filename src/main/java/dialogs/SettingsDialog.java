/*
 * View-based settings dialog with three controls. A radio group writes
 * PreferenceOverwriteOrSaveAsNew as soon as the checked button changes. One button forgets the
 * remembered picker apps for both images and videos. A close button is delegated to ClickHandler
 * kind 3.
 */
package dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.miravio.removeunwantedobject.R;

import app.duration.ui.ClickHandler;
import app.media.MediaUtils;
import app.media.PreferenceStore;
import app.media.SettingsLayoutRunnable;

/**
 * The settings behind the drawer's settings toggle: what a finished edit does with the original
 * (PreferenceOverwriteOrSaveAsNew, 627 save as new, 625 overwrite) and forgetting the picker apps
 * remembered with "don't ask again".
 */
public final class SettingsDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings, container, false);
        RadioGroup output = view.findViewById(R.id.settings_output_group);
        int choice = (Integer) PreferenceStore.getPreferenceValue(627, "PreferenceOverwriteOrSaveAsNew");
        // Only 625 selects overwrite; any other stored value shows save as new.
        output.check(choice == 625 ? R.id.settings_overwrite : R.id.settings_save_as_new);
        // The value is written on every change, with no separate save step.
        output.setOnCheckedChangeListener((group, checkedId) -> PreferenceStore.setPreferenceValue(
                checkedId == R.id.settings_overwrite ? 625 : 627, "PreferenceOverwriteOrSaveAsNew"));
        view.findViewById(R.id.settings_clear_apps).setOnClickListener(v -> {
            // the keys MediaUtils.launchExternalApp remembers a picked app under
            new SettingsLayoutRunnable(Intent.ACTION_GET_CONTENT + ",image/*", 0).run();
            new SettingsLayoutRunnable(Intent.ACTION_GET_CONTENT + ",video/*", 0).run();
            MediaUtils.showToast(Toast.LENGTH_SHORT, getString(R.string.settings_apps_cleared));
        });
        view.findViewById(R.id.settings_close).setOnClickListener(new ClickHandler(this, 3));
        return view;
    }
}
