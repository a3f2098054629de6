/*
 * Declares the main-thread banner load step, which receives an AdLoader and a view holder.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.view.View
import kotlin.jvm.internal.Ref

suspend fun loadSingleBannerAdViewJob1(adLoader: AdLoader, bannerView: Ref.ObjectRef<View>) {
    throw NullPointerException()
}
