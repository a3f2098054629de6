// Stand-in for the helper SDK's rate-bar dialog: stars, "Rate" and "Close".
package com.telriro.premiumhelper.ui.rate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import com.telriro.premiumhelper.util.PremiumHelperUtils;

import app.duration.ui.ClickHandler;

public class RateBarDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        RatingBar stars = new RatingBar(requireContext());
        stars.setNumStars(5);
        root.addView(stars, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button rate = new Button(requireContext());
        rate.setText("Rate");
        rate.setOnClickListener(v -> {
            PremiumHelperUtils.m(requireActivity(), false);
            dismissAllowingStateLoss();
        });
        root.addView(rate);
        Button close = new Button(requireContext());
        close.setText("Close");
        close.setOnClickListener(new ClickHandler(this, 11));
        root.addView(close);
        return root;
    }
}
