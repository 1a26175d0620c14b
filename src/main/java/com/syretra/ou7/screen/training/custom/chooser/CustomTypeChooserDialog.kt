/*
 * A bottom sheet that lists tracking options and hands the tapped one to a listener. getInstance
 * stores the listener and an int type in the arguments. onCreate uses that type to pick the option
 * list, and onCreateView gives that same list to a RecyclerView adapter. onClick maps the tapped
 * position back into that list, then closes the dialog. onStart sizes the sheet and clears the
 * backgrounds behind the inflated layout.
 */
package com.syretra.ou7.screen.training.custom.chooser

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomTrainingTracking
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class CustomTypeChooserDialog : BottomSheetDialogFragment(), OnItemClickListener {
    private var list: RecyclerView? = null
    private var adapterTracking: BaseAdapter<CustomTrainingTracking, CustomTypeChooserDialogViewHolder>?=null
    private var cancel: Button? = null
    /**
     * Default of six options, kept for any type other than 1 or 4, including when the dialog has
     * no arguments.
     */
    private var tracking: MutableList<CustomTrainingTracking> = mutableListOf(
        CustomTrainingTracking.DISTANCE,
        CustomTrainingTracking.KCAL,
        CustomTrainingTracking.TIME,
        CustomTrainingTracking.STEPS,
        CustomTrainingTracking.ROUND,
        CustomTrainingTracking.WITHOUT_PURPOSE,
    )
    private var listener:CustomTypeChooserListener?=null

    /**
     * A dialog re-created by the framework gets its listener from the screen it is attached to,
     * and its options from the type in its arguments.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This only fills in a listener when getInstance did not set one. If the context does not
        // implement the interface, listener stays null and a tap just dismisses.
        if (listener == null) listener = context as? CustomTypeChooserListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments this is null, which matches neither case below, so the default list
        // stays.
        val type = arguments?.getInt("type")
        // For example, type 4 leaves five options with STEPS removed, so every position after TIME
        // moves up by one.
        if (type == 1 || type == 4) {
            tracking = mutableListOf(
                CustomTrainingTracking.DISTANCE,
                CustomTrainingTracking.KCAL,
                CustomTrainingTracking.TIME,
                CustomTrainingTracking.ROUND,
                CustomTrainingTracking.WITHOUT_PURPOSE,
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Expand bottom sheet
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.layoutParams?.height =
            ViewGroup.LayoutParams.MATCH_PARENT

        // This is deferred until after the current layout. Setting peek height to the same fixed
        // dimension as the height makes the collapsed state show the whole sheet.
        view?.post {
            val parent = view?.parent as? View
            val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
            (params?.behavior as? BottomSheetBehavior<*>)?.peekHeight =
                resources.getDimension(R.dimen.date_period_height).toInt()
            params?.height =
                resources.getDimension(R.dimen.date_period_height).toInt()

            // Both the sheet and its container are cleared, so only the inflated layout's own
            // background is drawn.
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }




    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // It is inflated with no parent, so any layout params declared on the XML root are not
        // applied.
        val view = layoutInflater.inflate(R.layout.dialog_custom_training_traking, null)
        bindFilter(view)
        return view
    }


    private fun bindFilter(v: View) {
        // The adapter reports taps back to this dialog's onClick with the row position.
        adapterTracking = BaseAdapter(R.layout.item_custom_training_tracing, {
            CustomTypeChooserDialogViewHolder(it)
        }, this)

        list = v.findViewById(R.id.root)

        list?.apply {
            layoutManager = LinearLayoutManager(
               context,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = adapterTracking
        }
        // Must see the final list, so onCreate swaps tracking before the view is created.
        adapterTracking?.itemList = tracking

        cancel = v.findViewById(R.id.reset)

        // Cancel dismisses without calling the listener, so the caller gets no result.
        cancel?.setOnClickListener {
            dismiss()
        }

    }


    override fun onClick(position: Int) {
        // The position indexes the same list the adapter shows. Position 3 is ROUND for type 1 or
        // 4, and STEPS otherwise.
        listener?.onTypeChoosed(tracking[position])
        dismiss()
    }


    companion object {
        fun getInstance( listener: CustomTypeChooserListener, type: Int): CustomTypeChooserDialog {
            val instance = CustomTypeChooserDialog()
            // The listener lives only in this field, not in the arguments, so a re-created dialog
            // depends on onAttach to get it back.
            instance.listener = listener
            instance.arguments = Bundle().apply { putInt("type", type) }
            return instance
        }
    }
}
