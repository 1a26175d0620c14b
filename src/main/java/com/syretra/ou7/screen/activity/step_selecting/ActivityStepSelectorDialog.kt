/*
 * Bottom sheet dialog for choosing a daily step goal, starting from App.prefs.userStepNorm. The
 * plus and minus buttons change the step property by 500, and its setter keeps the label in sync.
 * Saving writes the value back to the preference, reports it through StepChooserListener and
 * dismisses the dialog. onStart sizes the sheet to a fixed peek height once layout has happened.
 */
package com.syretra.ou7.screen.activity.step_selecting

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.base.App

class ActivityStepSelectorDialog : BottomSheetDialogFragment() {
    override fun onStart() {
        super.onStart()
        // design_bottom_sheet is the Material bottom sheet container; it is first stretched to
        // full height.
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Falls back to 0 when the view or its resources are not available yet.
        val minHeight = view?.resources?.getDimension(R.dimen.step_chooser_height)?.toInt() ?: 0
        // Posted so that the parent's CoordinatorLayout params and behavior exist when they are
        // read.
        view?.post {
            val parent = view?.parent as? View
            val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
            (params?.behavior as? BottomSheetBehavior<*>)?.setPeekHeight(minHeight)
            params?.height = minHeight
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // commitAllowingStateLoss lets the dialog be added even after the host's state has been
        // saved.
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // the dialog is simply not shown
        }
    }

    private var steps: TextView? = null

    var step: Int = App.prefs.userStepNorm
        set(value) {
            field = value
            steps?.text = value.toString()
        }

    private var plus: ImageView? = null
    private var minus: ImageView? = null
    private var save: Button? = null

    var listener: StepChooserListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the container argument is not used.
        val view = layoutInflater.inflate(R.layout.dialog_step_chooser, null)
        steps = view?.findViewById(R.id.steps)
        steps?.text = App.prefs.userStepNorm.toString()

        plus = view?.findViewById(R.id.plus)
        plus?.setOnClickListener { step = step.plus(500) }
        minus = view?.findViewById(R.id.minus)
        minus?.setOnClickListener {
            // A step of 0 or below is rejected: from 500 the value stays at 500, while from 700 it
            // drops to 200.
            val newStep = step.minus(500)
            if (newStep > 0) step = newStep
        }
        save = view?.findViewById(R.id.save)
        save?.setOnClickListener {
            // The value is persisted first, then reported to the listener, then the dialog closes.
            App.prefs.userStepNorm = step
            listener?.onAccept(step)
            dismiss()
        }
        return view

    }

}
