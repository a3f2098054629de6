/*
 * Tries a native ad load through the PremiumHelper singleton and logs any Exception, then clears
 * the caller's view holder.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import PremiumHelperUtils.Logger
import android.view.View
import com.telriro.premiumhelper.PremiumHelper
import kotlin.jvm.internal.Ref

suspend fun loadSingleNativeAdViewJob(nativeAdView: Ref.ObjectRef<View>, adLoader: AdLoader) {
    val ref = nativeAdView
    try {
        PremiumHelper.getInstance()
        throw NullPointerException()
    } catch (e: Exception) {
        Logger.error("Failed to load ad: ${e.message}")
    }

    // Runs after the catch, so any view the holder held is dropped.
    ref.element = null
}
