// Stand-in for the helper SDK's rate prompt: a message, "Rate" and "Later".
package com.telriro.premiumhelper.ui.rate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.duration.ui.ClickHandler;

public class i_2 extends DialogFragment {
    /** True once the user chose to rate. */
    public boolean d;
    public RateHelper.Callback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        TextView message = new TextView(requireContext());
        message.setText("Do you like the app? Please rate it.");
        root.addView(message);
        Button rate = new Button(requireContext());
        rate.setText("Rate");
        rate.setOnClickListener(new ClickHandler(this, 12));
        root.addView(rate);
        Button later = new Button(requireContext());
        later.setText("Later");
        later.setOnClickListener(v -> dismissAllowingStateLoss());
        root.addView(later);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onFinished(d);
        }
    }
}
