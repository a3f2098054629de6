/*
 * A function object that takes a Fragment and keeps the lifecycle callbacks and Activity it was
 * built with.
 */
package com.telriro.premiumhelper.ui.relaunch

import android.app.Activity

import androidx.fragment.app.Fragment

private class ActivityCreatedFragmentListener(
    private val callbacks: CommonActivityLifecycleCallbacks,
    private val activity: Activity
) : (Fragment) -> Unit {

    override fun invoke(fragment: Fragment) {
        throw NullPointerException()
    }
}
