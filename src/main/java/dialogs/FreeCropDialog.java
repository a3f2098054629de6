/*
 * Builds a list dialog of output sizes from the original resolution. It offers the original,
 * scaled copies whose short side is 1080, 720, 480 or 360 while still smaller than the original's,
 * and a custom entry. The sizes and labels lists are filled in step, so the tapped index picks the
 * matching size.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.EditMediaActivity;
import com.miravio.removeunwantedobject.model.SerializablePoint;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Asks for the output size of a video (argument originalResolution): the original size, the
 * common smaller sizes of the same shape, or a custom size (-2). The choice goes to
 * owner.setUserSelectedResolution.
 */
public class FreeCropDialog extends DialogFragment {
    /**
     * Can be set before showing to send the choice elsewhere; otherwise the host activity is used.
     */
    public EditMediaActivity owner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (owner == null) {
            owner = (EditMediaActivity) requireActivity();
        }
        SerializablePoint original = (SerializablePoint) requireArguments().getSerializable("originalResolution");
        ArrayList<SerializablePoint> sizes = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        sizes.add(original);
        labels.add(getString(R.string.resolution_original, original.x + " x " + original.y));
        // 1920x1080 also offers 1280x720, 854x480 and 640x360.
        int shortSide = Math.min(original.x, original.y);
        for (int side : new int[]{1080, 720, 480, 360}) {
            // Only strictly smaller sides are offered. A portrait 720 x 1280 skips 1080 and 720,
            // and offers 480 x 853 (1280 times 480/720, rounded) and 360 x 640.
            if (side < shortSide) {
                SerializablePoint size = new SerializablePoint(Math.round((float) original.x * side / shortSide),
                        Math.round((float) original.y * side / shortSide));
                sizes.add(size);
                labels.add(String.format(Locale.US, "%d x %d", size.x, size.y));
            }
        }
        sizes.add(new SerializablePoint(-2, -2));
        labels.add(getString(R.string.resolution_custom));
        // Cancel has no listener, so it only closes the dialog and owner is not called.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.resolution_title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> owner.setUserSelectedResolution(sizes.get(which)))
                .setNegativeButton(R.string.resolution_cancel, null)
                .create();
    }
}
