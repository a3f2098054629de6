/*
 * Suspends until the given job completes, whether it finished normally or was cancelled.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import kotlinx.coroutines.Job

suspend fun loadSingleNativeAdView2(job: Job) {
    job.join()
}
