/*
 * Adds an ad view to a container on the main thread, from a suspending PhAdsAdapter extension. Any
 * exception is sent to ErrorReporter and its stack trace is printed.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.view.View
import android.view.ViewGroup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import reporting.ErrorReporter

private suspend fun PhAdsAdapter.addAdView(
    adPosition: Int,
    containerView: ViewGroup?
) {
    try {
        val adView: View? = throw NullPointerException()
        // Changing the view hierarchy must happen on the main thread.
        withContext(Dispatchers.Main) {
            if (containerView != null && adView != null) {
                // A View can have only one parent, so it is detached first; otherwise addView
                // throws IllegalStateException.
                if (adView.parent != null) {
                    (adView.parent as ViewGroup).removeView(adView)
                }
                // Measure the ad to the container's width with unconstrained height before attaching it
                adView.measure(
                    View.MeasureSpec.makeMeasureSpec(containerView.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                // The ad is placed at the container's top-left, sized to the container's measured
                // bounds.
                adView.layout(0, 0, containerView.measuredWidth, containerView.measuredHeight)
                containerView.addView(adView)
            }
        }
    } catch (e: Exception) {
        ErrorReporter.getInstance().report(e)
        e.printStackTrace()
    }
}
