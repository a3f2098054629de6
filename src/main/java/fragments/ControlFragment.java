/*
 * Tool-bar fragment that reads the EditMediaModel from its arguments and wires its buttons to
 * listeners keyed by kind. The rectangle and pencil buttons use OptionClickListener with kinds 1
 * and 0. selectTool updates the tool indicators, resets the strength button's background, then
 * passes the tool code to EditMediaActivity.
 */
package fragments;

import app.duration.ui.ClickHandler;

import base.BaseFragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.EditMediaActivity;
import com.miravio.removeunwantedobject.model.EditMediaModel;

/**
 * The editor's tool bar: rectangle, pencil and strength tools, undo, and the reset / resume
 * buttons the activity shows as objects come and go.
 */
public class ControlFragment extends BaseFragment {
    public EditMediaModel editMediaModel;
    /**
     * 90, the rectangle tool, until selectTool changes it.
     */
    public int selectedTool = 90;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editMediaModel = (EditMediaModel) requireArguments().getSerializable("IntentData_Remove_UnWanted_Object");
        View view = inflater.inflate(R.layout.fragment_control, container, false);
        view.findViewById(R.id.btnRectangle).setOnClickListener(new OptionClickListener(this, 1));
        view.findViewById(R.id.btnPencil).setOnClickListener(new OptionClickListener(this, 0));
        // The pencil option button shares kind 0 with the pencil button.
        view.findViewById(R.id.pencil_option_button).setOnClickListener(new OptionClickListener(this, 0));
        view.findViewById(R.id.btnStrength).setOnClickListener(new ClickHandler(this, 1));
        view.findViewById(R.id.undo_button).setOnClickListener(new ControlClickListener(this, 1));
        return view;
    }

    /** Marks the rectangle (90) or pencil (89) tool as chosen and hands it to the activity. */
    public void selectTool(View view, int tool) {
        selectedTool = tool;
        // The root view reaches indicator views anywhere in the window, not only inside this
        // fragment.
        View root = view.getRootView();
        // Any tool other than 90 or 89 hides both indicators.
        root.findViewById(R.id.imgRectangle).setVisibility(tool == 90 ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.imgBrush).setVisibility(tool == 89 ? View.VISIBLE : View.GONE);
        TypedArray typedArray = root.getContext().obtainStyledAttributes(new int[]{R.attr.customBackground});
        // Uses the theme's customBackground resource, or 0 if the attribute is missing; recycle
        // frees the TypedArray afterwards.
        root.findViewById(R.id.btnStrength).setBackgroundResource(typedArray.getResourceId(0, 0));
        typedArray.recycle();
        ((EditMediaActivity) requireActivity()).handleAction(tool);
    }
}
