/*
 * Acts as one click listener for many screens. The integer type given at construction picks an
 * action, and target is cast to the class that action needs, so a mismatched pair throws
 * ClassCastException when clicked. Most actions dismiss a dialog or call a method on an activity
 * or fragment, while the tool branch restyles buttons directly. The duration branch checks the
 * dialog's adapter, copies its durations onto the model stored in the dialog's arguments and hands
 * that model to the editor's overlay view before closing. Any type outside the named constants
 * runs the rate-dialog branch.
 */
package app.duration.ui

import android.app.AlertDialog
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.miravio.removeunwantedobject.R
import com.miravio.removeunwantedobject.activities.EditMediaActivity
import com.miravio.removeunwantedobject.activities.EditMediaActivityTablets
import com.miravio.removeunwantedobject.activities.MainActivity
import com.miravio.removeunwantedobject.activities.MediaProcessingActivity
import com.miravio.removeunwantedobject.components.overlayview.PencilOverlayView
import com.miravio.removeunwantedobject.components.overlayview.RectangleOverlayView
import com.miravio.removeunwantedobject.model.RemoveObjectsModel
import com.yandex.div.core.view2.errors.ErrorModel
import com.yandex.div.core.view2.errors.e_2
import com.yandex.div.core.view2.errors.f_2
import com.telriro.premiumhelper.ui.rate.RateBarDialog
import com.telriro.premiumhelper.util.PremiumHelperUtils

import dialogs.ProgressDialogFragment
import dialogs.SettingsDialog

import fragments.ControlFragment
import fragments.RemoveObjectFragment

class ClickHandler(val target: Any, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            SELECT -> {
                val adapter = target as GalleryAdapter
                // The row's position comes from the view's tag, so each bound row must carry an
                // Int tag; e.g. with 3 items a tag of 5 reads index 2.
                val position = view.tag as Int
                val items = adapter.items
                // Positions past the end fall back to the last item.
                val model = items[if (items.size <= position) items.size - 1 else position]
                // With no listener set, the click does nothing after the lookup.
                adapter.listener?.onItemClick(model)
            }

            STRENGTH -> {
                val fragment = target as ControlFragment
                // Records the predefined tool on the fragment before the activity is told, with
                // the same value, to handle it.
                fragment.selectedTool = PREDEFINED
                view.setBackgroundResource(R.drawable.ico_bottombarstrenght_pressed)
                val root = view.rootView
                root.findViewById<View>(R.id.imgBrush).visibility = View.GONE
                root.findViewById<View>(R.id.imgRectangle).visibility =
                    View.GONE
                // Both drawing buttons are reset to the theme's customBackground; getResourceId
                // returns 0 when the theme lacks it, which clears their background.
                val attrs = intArrayOf(R.attr.customBackground)
                val typedArray = root.context.obtainStyledAttributes(attrs)
                val backgroundResource = typedArray.getResourceId(0, 0)
                root.findViewById<View>(R.id.btnPencil).setBackgroundResource(backgroundResource)
                root.findViewById<View>(R.id.btnRectangle).setBackgroundResource(backgroundResource)
                typedArray.recycle()
                (fragment.activity as EditMediaActivity).handleAction(PREDEFINED)
            }

            DURATION -> {
                val dialog = target as ProgressDialogFragment
                val position = dialog.adapter.findFirstInvalid()
                // A result of -1 means every row passed the adapter's check and the dialog closes;
                // otherwise the list scrolls that row into view 20 pixels from the top and the
                // dialog stays open.
                if (position == -1) {
                    // The dialog still closes when it has no owner; only the model update is
                    // skipped.
                    if (dialog.owner != null) {
                        // The arguments must hold the model under this key, or the non-null
                        // assertion throws.
                        val model = dialog.arguments!!
                            .getSerializable("IntentData_Remove_UnWanted_Object") as RemoveObjectsModel
                        model.FilterDuration = dialog.adapter.durations
                        val editor = dialog.owner as RemoveObjectFragment
                        // Skips the overlay update when the editor's view has not been created or
                        // is already destroyed.
                        if (editor.view != null) {
                            // A rectangle area takes precedence; the pencil path is used only when
                            // no area is set.
                            if (model.AreaToDelogo != null) {
                                editor.rootView.findViewById<RectangleOverlayView>(2131362521)
                                    .setRemoveObjectFilterModel(model)
                            } else if (model.PathToRemoveLogo != null) {
                                editor.rootView.findViewById<PencilOverlayView>(2131362471)
                                    .setRemoveObjectFilterModel(model)
                            }
                        }
                    }
                    dialog.dismiss()
                } else {
                    (dialog.recyclerView.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(position, 20)
                }
            }

            SETTINGS -> (target as SettingsDialog).dismiss()

            ALERT -> (target as AlertDialog).dismiss()

            EDIT_DONE -> (target as EditMediaActivity).onDoneClicked()

            TABLET_EDIT_DONE -> (target as EditMediaActivityTablets).onDoneClicked()

            AD_SETTINGS -> {
                val activity = target as MainActivity
                activity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                com.telriro.premiumhelper.c_2.b_2.a(activity)
            }

            CLOSE_PROCESSING -> {
                val activity = target as MediaProcessingActivity
                // Cancels the requester's work for 93337 before the activity closes.
                activity.requester.cancel(93337)
                com.telriro.premiumhelper.c_2.c(activity)
                activity.finish()
            }

            ERROR_ACTION -> (target as com.yandex.div.core.view2.errors.a_2).d.invoke()

            ERROR_DETAILS -> {
                val errors = target as e_2
                val errorModel: ErrorModel = errors.d
                errorModel.a(f_2.a(errorModel.g, true, 0, 0, null, null, 30))
            }

            RATE_DISMISS -> (target as RateBarDialog).dismissAllowingStateLoss()

            else -> {
                // Reached by every type not listed above, including PREDEFINED, which serves as a
                // tool value rather than a click type.
                val rateDialog = target as com.telriro.premiumhelper.ui.rate.i_2
                val arguments = rateDialog.arguments
                // Missing arguments or a missing key count as not from relaunch; only the exact
                // string relaunch sets it.
                val fromRelaunch = arguments?.getString("arg_rate_source", null) == "relaunch"
                val activity = rateDialog.requireActivity()
                PremiumHelperUtils.m(activity, fromRelaunch)
                com.telriro.premiumhelper.f_2.a_2.a().h.l("positive")
                val premiumHelper = com.telriro.premiumhelper.f_2.a_2.a()
                premiumHelper.j.r("Rate_us_positive")
                rateDialog.d = true
                rateDialog.dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        private const val SELECT = 0
        private const val STRENGTH = 1
        private const val DURATION = 2
        private const val SETTINGS = 3
        private const val ALERT = 4
        private const val EDIT_DONE = 5
        private const val TABLET_EDIT_DONE = 6
        private const val AD_SETTINGS = 7
        private const val CLOSE_PROCESSING = 8
        private const val ERROR_ACTION = 9
        private const val ERROR_DETAILS = 10
        private const val RATE_DISMISS = 11
        /**
         * Not a click type: it is written to ControlFragment.selectedTool and passed to
         * handleAction.
         */
        private const val PREDEFINED = 92
    }
}
