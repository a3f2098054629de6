/*
 * Dialog fragment showing a RecyclerView of time ranges for one object, read from its arguments.
 * DurationAdapter holds the rows, seeded with the model's FilterDuration list and the video
 * length. The add button appends an empty row, and cancel closes without handing anything back. OK
 * is delegated to ClickHandler kind 2, which is given this fragment, whose public owner, adapter
 * and recyclerView fields it can reach.
 */
package dialogs;

import app.duration.ui.ClickHandler;
import app.duration.ui.DurationAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.model.FilterDuration;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;

/**
 * The time-range dialog of one object (arguments: the RemoveObjectsModel and video_duration).
 * OK (ClickHandler kind 2) checks the rows and hands the ranges to the object and its overlay in
 * owner, the fragment that holds the overlays.
 */
public class ProgressDialogFragment extends DialogFragment {
    /**
     * Defaults to the parent fragment when nothing set it before the view was created.
     */
    public Fragment owner;
    public DurationAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (owner == null) {
            owner = getParentFragment();
        }
        View view = inflater.inflate(R.layout.dialog_duration, container, false);
        RemoveObjectsModel model = (RemoveObjectsModel) requireArguments()
                .getSerializable("IntentData_Remove_UnWanted_Object");
        adapter = new DurationAdapter(requireActivity(), requireArguments().getLong("video_duration"),
                model.FilterDuration);
        recyclerView = view.findViewById(R.id.durationList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.durationAddButton).setOnClickListener(v -> {
            adapter.durations.add(new FilterDuration());
            // The new row is last, so its index is size - 1; notifying just that insertion and
            // scrolling there shows it without rebinding the other rows.
            adapter.notifyItemInserted(adapter.durations.size() - 1);
            recyclerView.scrollToPosition(adapter.durations.size() - 1);
        });
        view.findViewById(R.id.durationCancelButton).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.durationOkButton).setOnClickListener(new ClickHandler(this, 2));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has shown the dialog, so its window exists; the window then
        // spans the full width and wraps its height.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
