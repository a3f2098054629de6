/*
 * Sends a back press through two steps that subclasses can override, and both end in finish() by
 * default.
 */
package com.miravio.removeunwantedobject.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Back goes through triggerBackButton, then showRateOrFinish; screens override either.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        triggerBackButton();
    }

    public void triggerBackButton() {
        showRateOrFinish();
    }

    public void showRateOrFinish() {
        finish();
    }
}
