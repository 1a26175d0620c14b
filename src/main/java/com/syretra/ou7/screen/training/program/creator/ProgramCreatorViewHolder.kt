/*
 * Binds one program creator row, which is either a day with an assigned training or an empty day
 * that offers an add action. Each bind call looks up every view again and sets up the swipe layout
 * so that dragging reveals the delete view from the left edge. It then toggles visibility
 * depending on whether item.training is set. The day label is always filled from a string resource
 * id.
 */
package com.syretra.ou7.screen.training.program.creator

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.daimajia.swipe.SwipeLayout
import com.syretra.ou7.R
import com.syretra.ou7.models.training.ProgramCreatorTraining
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class ProgramCreatorViewHolder(itemView: View) : BaseViewHolder<ProgramCreatorTraining>(itemView) {
    private var swipeLayout: SwipeLayout? = null
    private var trainingContainer: ConstraintLayout? = null
    private var logoContainer: CardView? = null
    private var logo: ImageView? = null
    private var add: TextView? = null
    private var name: TextView? = null
    private var day: TextView? = null
    private var select: CheckBox? = null
    private var time: TextView? = null
    private var close: FrameLayout? = null
    override fun bind(item: ProgramCreatorTraining, position: Int) {
        close = itemView.findViewById(R.id.right_view)
        trainingContainer = itemView.findViewById(R.id.training_container)
        add = itemView.findViewById(R.id.add)
        day = itemView.findViewById(R.id.day)
        name = itemView.findViewById(R.id.name)
        time = itemView.findViewById(R.id.second)
        select = itemView.findViewById(R.id.select)
        logoContainer = itemView.findViewById(R.id.logo_container)
        logo = itemView.findViewById(R.id.logo)
        // This cast throws if the id is missing or is not a SwipeLayout, so the row layout must
        // contain one.
        swipeLayout = itemView.findViewById<View>(R.id.training_container_swipe) as SwipeLayout
        swipeLayout?.showMode = SwipeLayout.ShowMode.LayDown
        swipeLayout?.addDrag(SwipeLayout.DragEdge.Left, close)
        // Both branches set all three visibilities because holders are recycled: a row that showed
        // a training may next be bound to an empty day, and the reverse.
        if (item.training != null) {
            select?.visibility = View.VISIBLE
            swipeLayout?.visibility = View.VISIBLE
            add?.visibility = View.GONE
            name?.text = item.training!!.name
            time?.text = item.training!!.time
            logo?.apply {
                // The image is handed to addImageToView together with the animated loading
                // drawable resource.
                addImageToView(item.training?.image, this, R.drawable.ic_logo_loading_animated)
            }
        } else {
            select?.visibility = View.GONE
            swipeLayout?.visibility = View.GONE
            add?.visibility = View.VISIBLE
        }
        day?.text = itemView.resources.getString(item.weekNameR)
    }

}
