/*
 * A suspending AppCompatActivity extension that opens PhSecretSettingsActivity only when TestyGate
 * reports this activity as unlocked, and otherwise does nothing.
 */
package com.telriro.premiumhelper.ui.settings

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.telriro.premiumhelper.configuration.testy.TestyGate
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsActivity

private suspend fun AppCompatActivity.openSecretSettingActivity() {
    if (TestyGate.isUnlocked(this)) {
        val intent = Intent(this, PhSecretSettingsActivity::class.java)
        startActivity(intent)
    }
}
