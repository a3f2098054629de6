/*
 * Declares a suspending check on an AdLoader that reports its outcome as a Boolean.
 */
package com.telriro.premiumhelper.ui.phadsadapter

suspend fun loadBannerAdCheck(adLoader: AdLoader): Boolean {
    throw NullPointerException()
}
