/*
 * Saves the chosen night mode and applies it straight away. setDefaultNightMode recreates the
 * running AppCompat activities, so the change shows at once.
 */
package com.miravio.removeunwantedobject.activities;

import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;

import app.media.PreferenceStore;

/**
 * The drawer's dark-theme switch: keeps the night mode in is_dark_mode (2 dark, 1 light) and
 * applies it.
 */
public class ThemeSwitchListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int mode = isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        PreferenceStore.setPreferenceValue(mode, "is_dark_mode");
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
