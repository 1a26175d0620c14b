/*
 * Shows a bottom sheet where the user picks one of three challenge types and reports the pick to a
 * listener. Tapping a type row sets selectedType, and its setter moves the single visible check
 * mark. The add button passes selectedType to the listener and dismisses the sheet. The check mark
 * views exist only after onCreateView has run bind, so a type set earlier is stored and then
 * applied by the displayByType call at the end of bind. onStart stretches the sheet, then after
 * layout sets its height and peek height from the measured view height.
 */
package com.syretra.ou7.screen.challenge.challenge.chellenge_type

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeType

class ChallengeTypeDialog : BottomSheetDialogFragment() {

    var listener: ChallengeTypeDialogListener? = null

    /**
     * Defaults to STEPS. Setting it before the view exists only stores the value, because
     * displayByType finds every check mark view still null.
     */
    var selectedType = ChallengeType.STEPS
        set(value) {
            displayByType(value)
            field = value
        }

    /**
     * Commits with state loss allowed, so showing after the host has saved its state still adds
     * the dialog. If the transaction throws IllegalStateException, the dialog just does not
     * appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }

    private var steps: TextView? = null
    private var distance: TextView? = null
    private var activity: TextView? = null

    private var stepsSelected: ImageView? = null
    private var distanceSelected: ImageView? = null
    private var activitySelected: ImageView? = null

    private var add: Button? = null

    override fun onStart() {
        super.onStart()
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.layoutParams?.height = MATCH_PARENT

        val margin = view?.resources?.getDimension(R.dimen.margin_top_40)?.toInt() ?: 0

        // Posted so it runs after layout, when measuredHeight is set. For example, a measured
        // height of 1200 px and a margin of 120 px give a height and a peek height of 1080 px.
        view?.post {
            (view?.parent as? View)
                ?.layoutParams
                ?.let { it as? CoordinatorLayout.LayoutParams }
                ?.let {
                    it.behavior?.let { b ->
                        (b as? BottomSheetBehavior<*>)?.peekHeight = (view?.measuredHeight ?: 0) - margin
                    }
                    it.height = (view?.measuredHeight ?: 0) - margin
                }
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)

        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = layoutInflater.inflate(R.layout.dialog_choose_cellenge_type, null)
        bind(v)

        return v
    }

    private fun bind(v: View) {

        stepsSelected = v.findViewById(R.id.steps_selected)
        activitySelected = v.findViewById(R.id.activity_selected)
        distanceSelected = v.findViewById(R.id.distance_selected)

        distance = v.findViewById(R.id.distance)
        distance?.setOnClickListener {

            selectedType = ChallengeType.DISTANCES
        }


        activity = v.findViewById(R.id.activity)
        activity?.setOnClickListener {

            selectedType = ChallengeType.ACTIVITY
        }

        steps = v.findViewById(R.id.steps)
        steps?.setOnClickListener {

            selectedType = ChallengeType.STEPS
        }

        add = v.findViewById(R.id.add)
        add?.setOnClickListener {

            // Reports the current type even if the user tapped no row, so in that case the default
            // STEPS is sent.
            listener?.onApplyClick(selectedType)
            dismiss()
        }
        displayByType(selectedType)
    }

    /**
     * Each handled type shows exactly one of the three check marks; any other value leaves them
     * unchanged.
     */
    private fun displayByType(type: ChallengeType) {
        when (type) {
            ChallengeType.STEPS -> {
                distanceSelected?.visibility = View.GONE
                activitySelected?.visibility = View.GONE
                stepsSelected?.visibility = View.VISIBLE
            }
            ChallengeType.DISTANCES -> {
                distanceSelected?.visibility = View.VISIBLE
                activitySelected?.visibility = View.GONE
                stepsSelected?.visibility = View.GONE
            }
            ChallengeType.ACTIVITY -> {
                distanceSelected?.visibility = View.GONE
                activitySelected?.visibility = View.VISIBLE
                stepsSelected?.visibility = View.GONE
            }
            else -> {}
        }
    }
}
