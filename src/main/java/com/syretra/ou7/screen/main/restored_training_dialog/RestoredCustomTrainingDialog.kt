/*
 * Shows a fixed-height bottom sheet that offers to open or reset a restored custom training and
 * reports the choice through the onOpen and onClose callbacks set by getInstance. The sheet cannot
 * be cancelled, so only its two buttons end it, and reset asks for confirmation first. View
 * references are cleared in onDestroyView and callbacks in onDestroy.
 */
package com.syretra.ou7.screen.main.restored_training_dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.screen.dialogs.alertDialog

class RestoredCustomTrainingDialog : BottomSheetDialogFragment() {

    var id: Int? = null
    var onOpen: (() -> Unit)? = null
    var onClose: (() -> Unit)? = null
    private var open: Button? = null
    private var close: ImageView? = null

    /**
     * Commits with commitAllowingStateLoss so showing after the host saved its state does not
     * throw; any IllegalStateException is swallowed and the sheet is then simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // Ignore
        }
    }

    override fun onStart() {
        super.onStart()
        // Back press and outside taps no longer dismiss the sheet.
        isCancelable = false

        val bottomSheet = dialog?.findViewById<View>(R.id.bottom_sheet)
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        val dialogHeight = resources.getDimension(R.dimen.marathon_banner_height).toInt()
        // Posted so the sheet's parent has been laid out and its CoordinatorLayout params exist;
        // peek height and height both use the banner dimension so the sheet opens fully at that
        // size.
        view?.post {
            val params = (view?.parent as? View)?.layoutParams as? CoordinatorLayout.LayoutParams

            (params?.behavior as? BottomSheetBehavior<*>)?.setPeekHeight(dialogHeight)
            params?.height = dialogHeight

            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = layoutInflater.inflate(R.layout.dialog_restored_custom_training, null)

        bindFilter(v)

        return v
    }

    private fun bindFilter(v: View){
        open = v.findViewById(R.id.open)
        open?.setOnClickListener {
            onOpen?.invoke()
            // The callback runs before dismissal.
            dismiss()
        }
        close = v.findViewById(R.id.close)
        close?.setOnClickListener {
            // Ask for confirmation before discarding the restored training
            activity?.let {
                // Only the positive answer runs onClose and dismisses; otherwise the sheet stays
                // open, and with no activity attached the tap does nothing.
                alertDialog(it,
                    getString(R.string.do_you_want_reset_restored_training),
                    getString(R.string.yes),
                    getString(R.string.no)
                ) {
                    onClose?.invoke()
                    dismiss()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        close = null
        open = null
    }

    override fun onDestroy() {
        // Cleared before super so the caller's lambdas are not held past destruction.
        onClose = null
        onOpen = null

        super.onDestroy()
    }

    companion object {
        /**
         * Sets fields on a new instance, to be passed to show afterwards.
         */
        fun getInstance(id: Int,
                        onOpen: () -> Unit,
                        onClose: () -> Unit) = RestoredCustomTrainingDialog().apply {
            this.id = id
            this.onOpen = onOpen
            this.onClose = onClose
        }

    }
}
