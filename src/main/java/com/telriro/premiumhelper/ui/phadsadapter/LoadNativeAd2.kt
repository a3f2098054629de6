/*
 * Asks the shared PremiumHelper ad manager for a native ad view built with the given binder, and
 * keeps the view only if the load succeeded.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import PremiumHelperUtils.Logger
import android.view.View
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.LoadResult
import nativeads.NativeAdBinder

suspend fun loadNativeAd2(adLoader: AdLoader, binder: NativeAdBinder, loadedAdIndex: Int) {
    try {
        val ph = PremiumHelper.getInstance()
        val fadResult = ph.adManager.loadNativeAdView(binder, NativeAdLoadCallback())


        // A Success result is cast to View and any other result gives null, so the !! below throws
        // NullPointerException, which the catch logs.
        val view = if (fadResult is LoadResult.Success) {
            fadResult.value as View
        } else {
            null
        }

        view!!
        throw NullPointerException()

    } catch (e: Exception) {
        Logger.error("Failed to load ad: ${e.message}")
    } finally {
        throw NullPointerException()
    }
}
