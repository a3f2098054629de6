package com.telriro.premiumhelper.ui.settings

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.telriro.premiumhelper.PremiumHelper

import kotlinx.coroutines.launch

object SettingsApi {

    /**
     * Opens the consent (CMP) dialog when [context] is an [AppCompatActivity]; does nothing otherwise.
     */
    fun openCMPDialog(context: Context) {
        (context as? androidx.appcompat.app.AppCompatActivity)?.lifecycleScope?.launch {
            // This cast always succeeds because launch runs only after the safe cast above
            // matched. The coroutine is cancelled when the activity is destroyed.
            PremiumHelper.getInstance().forceOpenConsentForm(context as AppCompatActivity)
        }
    }
}
