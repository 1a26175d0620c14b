/*
 * Bottom sheet that lets the user pick a timer option and stores it in App.prefs.timerTime: 1, 5,
 * 10 or 60 for the timed options and 0 for the all-time option. getInstance attaches a callback
 * that onDestroy runs once the sheet is gone, unless the activity is only being recreated. show is
 * overridden to commit with state loss allowed.
 */
package com.syretra.ou7.screen.profile.main.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.base.App

class PasswordTimeDialog: BottomSheetDialogFragment() {

    companion object {
        /**
         * onClose lives only in this field, not in arguments, so a sheet the system recreates has
         * no callback.
         */
        fun getInstance(onClose: () -> Unit): PasswordTimeDialog {
            val dialog = PasswordTimeDialog()
            dialog.onClose = onClose
            return dialog
        }
    }

    var onClose: (() -> Unit)? = null

    private var oneMinute: TextView? = null
    private var fiveMinute: TextView? = null
    private var tenMinute: TextView? = null
    private var oneHour: TextView? = null
    private var allTime: TextView? = null

    private var close: AppCompatButton? = null

    /**
     * commitAllowingStateLoss lets the sheet be added after state is saved; an
     * IllegalStateException from the transaction is swallowed, so the sheet just does not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }

    override fun onStart() {
        super.onStart()
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)

        // Posting defers the change until the view is attached. Clearing both the sheet and its
        // parent leaves only the layout's own background visible.
        view?.post {
            bottomSheet?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with a null parent because the dialog supplies the container.
        val v = layoutInflater.inflate(R.layout.dialog_pascode_time, null)
        bindFilter(v)
        return v
    }

    /**
     * Each option writes its value and dismisses; close dismisses without writing, so the stored
     * value stays as it was.
     */
    private fun bindFilter(v: View) {
        oneMinute = v.findViewById(R.id.one_minute)
        oneMinute?.setOnClickListener {
            App.prefs.timerTime = 1
            dismiss()
        }
        fiveMinute = v.findViewById(R.id.five_minute)
        fiveMinute?.setOnClickListener {
            App.prefs.timerTime = 5
            dismiss()
        }
        tenMinute = v.findViewById(R.id.ten_minute)
        tenMinute?.setOnClickListener {
            App.prefs.timerTime = 10
            dismiss()
        }
        oneHour = v.findViewById(R.id.one_hour)
        oneHour?.setOnClickListener {
            App.prefs.timerTime = 60
            dismiss()
        }
        allTime = v.findViewById(R.id.all_time)
        allTime?.setOnClickListener {
            // 0 is the value written for the all-time option.
            App.prefs.timerTime = 0
            dismiss()
        }
        close = v.findViewById(R.id.close)
        close?.setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy except a configuration change, whether an option, close or a swipe dismissed the sheet.
        if (activity?.isChangingConfigurations != true) onClose?.invoke()
    }

}
