/*
 * One click listener for two header buttons, chosen by kind. Kind 1 goes to the premium helper,
 * and every other kind opens the store's subscription page.
 */
package com.miravio.removeunwantedobject.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.c_2;

/**
 * Premium buttons of the drawer header: 1 upgrade (premium offer, nothing once premium), 0
 * downgrade (the store's subscription page for this app).
 */
public class HeaderActionListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int kind;

    public HeaderActionListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 1) {
            // The offer is shown only when c_2.b() returns false.
            if (!c_2.b()) {
                PremiumHelper.getInstance().offerPremium(activity);
            }
        } else {
            try {
                // Opened with ACTION_VIEW and this app's package in the query. If no app can open
                // it, the click does nothing.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName())));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
