/*
 * A lifecycle observer whose only active callback is onCreate, which reads premium purchase status
 * from the PremiumHelper singleton.
 */
package com.telriro.premiumhelper.ui.settings

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.telriro.premiumhelper.PremiumHelper

class HideIfNonPremiumObserver : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        PremiumHelper.getInstance().purchaseStatus.isPremium()
        throw NullPointerException()
    }

    /**
     * onStart, onResume, onPause, onStop and onDestroy are explicit no-ops returning Unit.
     */
    override fun onStart(owner: LifecycleOwner) = Unit

    override fun onResume(owner: LifecycleOwner) = Unit

    override fun onPause(owner: LifecycleOwner) = Unit

    override fun onStop(owner: LifecycleOwner) = Unit

    override fun onDestroy(owner: LifecycleOwner) = Unit
}
