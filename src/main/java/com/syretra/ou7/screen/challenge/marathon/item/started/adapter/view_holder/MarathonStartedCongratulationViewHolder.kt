/*
 * Shows the prize a user won in a marathon and passes taps to an optional listener. bind looks up
 * each view, loads the prize image, and fills in the name and the congratulation text. It then
 * sets two click handlers, both given the bound prize: the share button calls
 * onPrizeItemShareClick and the prize area calls onPrizeItemClick. Last, it gives the share button
 * an animated gradient background and starts the animation.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder

import android.graphics.drawable.AnimatedVectorDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.models.challenge.MarathonUserPrize
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonPrizeShareClickListener
import com.syretra.ou7.utils.addImageToView

class MarathonStartedCongratulationViewHolder(itemView:View,
private var onMarathonPrizeShareClickListener: MarathonPrizeShareClickListener?)
    :BaseViewHolder<MarathonStartedItem>(itemView) {

    var prizeImage:ImageView?=null
    var prizeName:TextView?=null
    var prizeDescription:TextView?=null
    var prizeShare:Button?=null
    var prizeHolder:ConstraintLayout?=null
    private var shareAnim:AnimatedVectorDrawable?=null

    fun bind(prize: MarathonUserPrize){
        prizeImage=itemView.findViewById(R.id.prize_image)
        // The !! means the layout must contain prize_image, or bind throws.
        addImageToView(prize.reward?.prizeImage,prizeImage!!)

        prizeName=itemView.findViewById(R.id.prize_text)
        prizeName?.text=prize.reward?.prizeName

        prizeDescription=itemView.findViewById(R.id.description)
        // The text is written only when congratsTitle is present; otherwise the text already in
        // the view stays.
        prizeDescription?.let { description->
            prize.text?.congratsTitle?.let { description.text=it}
        }

        prizeShare=itemView.findViewById(R.id.share_button)
        prizeShare?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The listener is nullable, so a tap does nothing when no listener was passed.
                onMarathonPrizeShareClickListener?.onPrizeItemShareClick(prize)
            }
        })

        prizeHolder=itemView.findViewById(R.id.prize_holder)
        prizeHolder?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onMarathonPrizeShareClickListener?.onPrizeItemClick(prize)
            }
        })

        prizeShare?.setBackgroundResource(R.drawable.button_gradient_animated)
        // With the as? cast, a background that is not an AnimatedVectorDrawable leaves shareAnim
        // null, and no animation starts.
        shareAnim = prizeShare?.background as? AnimatedVectorDrawable
        shareAnim?.start()
    }
}
