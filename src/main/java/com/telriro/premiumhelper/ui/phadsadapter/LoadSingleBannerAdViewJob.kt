/*
 * Runs the single-banner load on the main dispatcher with the caller's view holder, and logs any
 * Exception instead of passing it to the caller.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import PremiumHelperUtils.Logger
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

suspend fun loadSingleBannerAdViewJob(adLoader: AdLoader, bannerView: Ref.ObjectRef<View>) {
    try {
        withContext(Dispatchers.Main) {
            loadSingleBannerAdViewJob1(adLoader, bannerView)
        }
    } catch (e: Exception) {
        Logger.error("Failed to load ad: ${e.message}")
    }
}
