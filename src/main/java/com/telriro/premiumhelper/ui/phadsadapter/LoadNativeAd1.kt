/*
 * Declares a suspending native-ad load step that takes an AdLoader and returns nothing.
 */
package com.telriro.premiumhelper.ui.phadsadapter

suspend fun loadNativeAd1(adLoader: AdLoader) {
    throw NullPointerException()
}
