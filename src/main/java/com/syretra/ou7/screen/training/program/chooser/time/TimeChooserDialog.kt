/*
 * Shows a bottom sheet with a 24-hour time picker that starts at the current time in the fixed
 * GMT+5 zone. It hands the chosen time to a TimeChooserListener as seconds since midnight.
 * onCreateView inflates the layout and wires the close and select buttons, and onStart then sizes
 * the sheet to a fixed dimension. The caller must set listener before the user taps select, or the
 * choice is dropped; the dialog is dismissed either way.
 */
package com.syretra.ou7.screen.training.program.chooser.time

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class TimeChooserDialog: BottomSheetDialogFragment() {

    private var timePicker: TimePicker? = null

    private var closeTimeDialog: ImageView? = null
    private var selectTimeDialog: TextView? = null



    override fun onStart() {
        super.onStart()
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // If there are no resources, the value is 0f, which gives a height of 0.
        val height = (view?.resources?.getDimension(R.dimen.time_chooser_height)?:0f).toInt()
        view?.run {
            // This runs later through post, so the fragment view already sits in its
            // CoordinatorLayout parent, whose layout params hold the BottomSheetBehavior. Both the
            // peek height and the container height become time_chooser_height, so the sheet opens
            // at that size.
            post {
                val parent = this@TimeChooserDialog.view?.parent as? View
                val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
                (params?.behavior as? BottomSheetBehavior<*>)?.peekHeight = height
                params?.height = height
                bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
                (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = layoutInflater.inflate(R.layout.dialog_time_chooser, null)

        closeTimeDialog = root?.findViewById<ImageView>(R.id.close_time_dialog)
        closeTimeDialog?.setOnClickListener {
            dismiss()
        }
        selectTimeDialog = root?.findViewById<TextView>(R.id.select)
        selectTimeDialog?.setOnClickListener {
            // The time is in seconds since midnight, e.g. 7:45 gives 7*3600 + 45*60 = 27900; a
            // missing picker counts as 0.
            val time = (timePicker?.hour?:0)*3600 + (timePicker?.minute?:0) * 60
            listener?.onAccept(time)
            dismiss()
        }
        timePicker = root?.findViewById(R.id.time_picker)
        timePicker?.run {
            setIs24HourView(true)
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))
            hour = calendar.get(Calendar.HOUR_OF_DAY)
            minute = calendar.get(Calendar.MINUTE)

        }

        return root
    }

    var listener: TimeChooserListener? = null

    /**
     * Commits while allowing state loss and swallows IllegalStateException, so showing the dialog
     * after the host saved its state neither throws nor reaches the caller.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction()?.apply {
                add(this@TimeChooserDialog, tag)
                commitAllowingStateLoss()
            }
        } catch (e: IllegalStateException) {}
    }
}
