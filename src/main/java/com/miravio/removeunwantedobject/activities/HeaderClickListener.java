/*
 * One listener class for three drawer controls, chosen by kind. It looks up the drawer on each
 * click instead of keeping a reference to it.
 */
package com.miravio.removeunwantedobject.activities;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.miravio.removeunwantedobject.R;
import com.telriro.premiumhelper.PremiumHelper;

import dialogs.SettingsDialog;

/**
 * Drawer header clicks of MainActivity: 1 menu toggle (opens the drawer), 0 settings toggle
 * (settings dialog), 2 upgrade item (premium offer).
 */
public class HeaderClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int kind;

    public HeaderClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        switch (kind) {
            case 1:
                drawer.openDrawer(GravityCompat.START);
                break;
            case 0:
                // The drawer closes before the dialog opens, so it is not left open behind it.
                drawer.closeDrawers();
                // Tagged with the class name, which lets the fragment manager find the dialog
                // again.
                new SettingsDialog().show(activity.getSupportFragmentManager(), SettingsDialog.class.getName());
                break;
            // Any kind other than 0 and 1 comes here, not only 2.
            default:
                drawer.closeDrawers();
                PremiumHelper.getInstance().offerPremium(activity);
                break;
        }
    }
}
