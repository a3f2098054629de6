/*
 * Wraps a PhAdsAdapter as a function object that takes BillingEvent values through invoke.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import com.telriro.premiumhelper.billing.BillingEvent

private class BillingEventListener(
    val adapter: PhAdsAdapter
) : (BillingEvent) -> Unit {

    override fun invoke(event: BillingEvent) {
        throw NullPointerException()
    }
}
