/*
 * Two-button dialog built from a serialized EditMediaModel in its arguments. One button reopens
 * the editor with that model; the other clears the stored draft and starts a fresh pick. Both
 * actions run through the host activity, which must be a MainActivity for the second button.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.EditMediaActivity;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.model.EditMediaModel;

import app.media.PreferenceStore;

/**
 * Offers the saved draft (argument IntentData_Remove_UnWanted_Object, an EditMediaModel):
 * continue opens the editor on the whole model (type 91, result 999 as for any edit); new forgets
 * the draft and opens the picker for its media type.
 */
public final class DraftDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, so the fragment must be created with
        // the draft bundle.
        EditMediaModel draft = (EditMediaModel) requireArguments().getSerializable("IntentData_Remove_UnWanted_Object");
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.draft_dialog_title)
                .setMessage(getString(R.string.draft_dialog_message, draft.EditingMedia.Title))
                .setPositiveButton(R.string.draft_dialog_continue, (dialog, which) -> {
                    Intent intent = new Intent(requireActivity(), EditMediaActivity.class);
                    intent.putExtra("IntentData_Remove_UnWanted_Object", draft);
                    intent.putExtra("IntentDataMediaType_Remove_UnWanted_Object", 91);
                    // Started from the activity rather than the fragment, so the activity receives
                    // result 999.
                    requireActivity().startActivityForResult(intent, 999);
                })
                .setNegativeButton(R.string.draft_dialog_new, (dialog, which) -> {
                    // Type 86 clears the image draft key by writing an empty string over it. Any
                    // other type clears the video key and opens the picker as type 87.
                    PreferenceStore.setPreferenceValue("", draft.MediaType == 86 ? "PreferenceSavedImageDraft" : "PreferenceSavedVideoDraft");
                    ((MainActivity) requireActivity()).launchGalleryPicker(draft.MediaType == 86 ? 86 : 87);
                })
                .create();
    }
}
