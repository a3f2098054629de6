/*
 * Runs the banner check on the main dispatcher and logs any Exception it raises.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import PremiumHelperUtils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadBannerAd2(adLoader: AdLoader, loadedAdIndex: Int) {
    try {
        // withContext switches to the main thread for the check and then resumes in the caller's
        // context.
        withContext(Dispatchers.Main) {
            loadBannerAdCheck(adLoader)
        }
    } catch (e: Exception) {
        Logger.error("Failed to load ad: ${e.message}")
    } finally {
        throw NullPointerException()
    }
}
