/*
 * Bottom sheet that asks whether to end the nutrition program. The complete button notifies the
 * NutritionEndProgramListener and dismisses; the close icon only dismisses. show adds the fragment
 * while tolerating state loss, and onStart sizes the sheet to its content after layout and clears
 * the container backgrounds. Set listener before the user taps complete, or the tap just closes
 * the sheet.
 */
package com.syretra.ou7.screen.nutrition.end

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R

class NutritionEndProgramDialog : BottomSheetDialogFragment() {

    var listener: NutritionEndProgramListener? = null

    private var complete: Button? = null
    private var close: ImageView? = null

    /**
     * Commits allowing state loss, so a dialog added after the state is saved may not be restored;
     * any IllegalStateException that still occurs is swallowed.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().apply {
                add(this@NutritionEndProgramDialog, tag)
                commitAllowingStateLoss()
            }
        } catch (ex: IllegalStateException) {
            // showing after the state was saved is silently ignored
        }
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps cannot dismiss it; only the two buttons can.
        isCancelable = false

        val bottomSheet = dialog?.findViewById<View?>(R.id.bottom_sheet)
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Posted so it runs after layout, when measuredHeight is set; setting both the peek height
        // and the height to that value makes the sheet open fully expanded.
        view?.post {
            (view?.parent as? View)?.layoutParams?.let {
                val params = (it as? CoordinatorLayout.LayoutParams)
                (params?.behavior as? BottomSheetBehavior<*>)?.peekHeight = view?.measuredHeight ?: 0
                params?.height = view?.measuredHeight ?: 0
            }
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = layoutInflater.inflate(R.layout.dialog_nutrition_program_cansel, null)
        bind(v)
        return v
    }

    private fun bind(v: View) {
        complete = v.findViewById(R.id.complete)
        complete?.setOnClickListener {
            // The listener is called before dismiss; with a null listener the tap only dismisses.
            listener?.endProgram()
            dismiss()
        }
        close = v.findViewById(R.id.close)
        close?.setOnClickListener {
            dismiss()
        }
    }
}
