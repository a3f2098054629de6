/*
 * Dialog with width and height fields, both prefilled with the original resolution. The positive
 * button gets its listener only once the dialog is shown, so the AlertDialog does not close on its
 * own. Valid input dismisses the dialog and hands a SerializablePoint to owner; invalid input
 * reveals the error line.
 */
package dialogs;

import app.media.MediaUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.EditMediaActivity;
import com.miravio.removeunwantedobject.model.SerializablePoint;

/**
 * A custom output size, 2 px up to the original (argument originalResolution) on each side. OK
 * hands it to owner.setUserSelectedResolution, which makes it even; Back (-3) returns to
 * FreeCropDialog.
 */
public class SetCustomResolutionDialog extends DialogFragment {
    /**
     * Can be set before showing; otherwise it is taken from the host activity.
     */
    public EditMediaActivity owner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (owner == null) {
            owner = (EditMediaActivity) requireActivity();
        }
        SerializablePoint original = (SerializablePoint) requireArguments().getSerializable("originalResolution");
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_custom_resolution, null);
        EditText widthField = view.findViewById(R.id.customWidthField);
        EditText heightField = view.findViewById(R.id.customHeightField);
        TextView errorView = view.findViewById(R.id.customResolutionError);
        widthField.setText(String.valueOf(original.x));
        heightField.setText(String.valueOf(original.y));
        // The positive button is given a null listener here; the real one is attached in the show
        // listener below.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.resolution_custom)
                .setView(view)
                .setPositiveButton(R.string.resolution_ok, null)
                .setNegativeButton(R.string.resolution_back,
                        (d, which) -> owner.setUserSelectedResolution(new SerializablePoint(-3, -3)))
                .create();
        // OK is checked before the dialog closes: a wrong size keeps it open with the message.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String width = widthField.getText().toString().trim();
            String height = heightField.getText().toString().trim();
            // Both fields must parse as integers and lie between 2 and the original size. The
            // integer checks come first, so parseInt never sees bad text. For a 1920 x 1080
            // original, 1920 x 1 fails on height and 1280 x 720 passes.
            if (MediaUtils.isInteger(width) && MediaUtils.isInteger(height)
                    && Integer.parseInt(width) >= 2 && Integer.parseInt(width) <= original.x
                    && Integer.parseInt(height) >= 2 && Integer.parseInt(height) <= original.y) {
                dialog.dismiss();
                owner.setUserSelectedResolution(new SerializablePoint(Integer.parseInt(width), Integer.parseInt(height)));
            } else {
                // The message repeats the upper bounds taken from the original size, and the
                // dialog stays open for another try.
                errorView.setText(getString(R.string.resolution_invalid, original.x, original.y));
                errorView.setVisibility(View.VISIBLE);
            }
        }));
        return dialog;
    }
}
