/*
 * Handles clicks on two items in the drawer header of MainActivity and chooses the action by the
 * mode given at construction. MainActivity builds one instance with CLICK_TYPE_PRIVACY for the
 * privacy-policy view and one with CLICK_TYPE_SHARE for the share view.
 */
package com.miravio.removeunwantedobject.activities

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.miravio.removeunwantedobject.R
import com.telriro.premiumhelper.PremiumHelper

class DrawerItemClickListener(
    val activity: MainActivity,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only CLICK_TYPE_PRIVACY (0) is matched explicitly. Every other mode, including
        // CLICK_TYPE_SHARE (1), falls to the else branch.
        when (this.mode) {
            CLICK_TYPE_PRIVACY -> {
                val drawer: DrawerLayout =
                    activity.findViewById<DrawerLayout>(R.id.drawer_layout)
                drawer.closeDrawers()
                PremiumHelper.getInstance().g()
                PremiumHelper.getInstance().l(activity)
            }

            else -> {
                val drawer: DrawerLayout =
                    activity.findViewById<DrawerLayout>(R.id.drawer_layout)
                drawer.closeDrawers()
                // Both branches call drawer.closeDrawers() before starting their PremiumHelper action.
                PremiumHelper.getInstance().o.f(activity.getSupportFragmentManager(), -1, null, null)
            }
        }
    }

    companion object {
        const val CLICK_TYPE_SHARE: Int = 1
        const val CLICK_TYPE_PRIVACY: Int = 0
    }
}
