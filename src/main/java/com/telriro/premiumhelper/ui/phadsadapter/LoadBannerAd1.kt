/*
 * Declares a suspending banner-load step that takes an AdLoader and returns nothing.
 */
package com.telriro.premiumhelper.ui.phadsadapter

suspend fun loadBannerAd1(adLoader: AdLoader) {
    throw NullPointerException()
}
