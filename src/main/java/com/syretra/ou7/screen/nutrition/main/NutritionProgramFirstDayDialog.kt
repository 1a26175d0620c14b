/*
 * Shows a bottom sheet that cannot be cancelled and whose only way out is the well_done button,
 * which dismisses it. The overridden show adds the fragment with commitAllowingStateLoss, and if
 * that commit throws, the dialog is simply not shown. In onStart the bottom_sheet view is first
 * stretched to full height. A posted block then sets both the peek height and the height to the
 * marathon_banner_height dimension and clears the sheet backgrounds.
 */
package com.syretra.ou7.screen.nutrition.main

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R

class NutritionProgramFirstDayDialog : BottomSheetDialogFragment() {

    /**
     * commitAllowingStateLoss lets the add go through even after the host has saved its state, at
     * the cost of the dialog possibly not being restored on recreation.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().apply {
                add(this@NutritionProgramFirstDayDialog, tag)
            }.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // The dialog is simply not shown if the transaction cannot be committed.
        }
    }

    override fun onStart() {
        super.onStart()

        // Set on every start so that back presses and taps outside never close the sheet, leaving
        // dismiss() from the button as the only exit.
        isCancelable = false

        val bottomSheet = dialog?.findViewById<View>(R.id.bottom_sheet)?.apply {
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        val height = resources.getDimension(R.dimen.marathon_banner_height).toInt()

        // Deferred until the view is attached inside the sheet's CoordinatorLayout child, whose
        // layout params carry the BottomSheetBehavior being adjusted.
        view?.post {
            val parent = view?.parent as? View
            val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
            val behavior = params?.behavior
            val bottomSheetBehavior = behavior as? BottomSheetBehavior<*>
            bottomSheetBehavior?.peekHeight = height
            params?.height = height


            bottomSheet?.apply {
                setBackgroundColor(Color.TRANSPARENT)
                (this.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.dialog_nutrition_program_firstday, null).also {
            bind(it)
        }
    }

    private fun bind(v: View) {
        complete = v.findViewById(R.id.well_done)
        complete?.setOnClickListener {
            dismiss()
        }

    }

    private var complete: Button? = null

}
