/*
 * Shows the nutrition card in one of three states, chosen from the NutritionProgram passed to
 * bind. A null program hides both the meal block and the placeholder, and an inactive one shows
 * the placeholder with a create button. Any other program shows the meal block with a show button
 * and, when a meal is present, its logo, type, name, time and calories. Clicks go to
 * onNutritionClickListener, and views are looked up again on every bind.
 */
package com.syretra.ou7.screen.activity.adapter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.NutritionProgram
import com.syretra.ou7.screen.activity.adapter.listeners.OnNutritionClickListener
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class ActivityNutritionViewHolder(itemView: View, private val onNutritionClickListener: OnNutritionClickListener): BaseViewHolder<List<*>>(itemView) {
    private var meal: ConstraintLayout? = null

    private var placeholder: ConstraintLayout? = null
    private var create: Button? = null
    private var bg: ImageView? = null

    private var logo: ImageView? = null

    private var type: TextView? = null
    private var name: TextView? = null

    private var timeImage: ImageView? = null
    private var time: TextView? = null

    private var kcallImage: ImageView? = null
    private var kcall: TextView? = null

    private var show: Button? = null

    fun bind(nutritionProgram: NutritionProgram?) {
        meal = itemView.findViewById(R.id.meal)
        placeholder = itemView.findViewById(R.id.placeholder)

        bg = itemView.findViewById(R.id.bg)
        // From Android P on, the background is decoded at full size; on older versions
        // inSampleSize 2 halves its width and height, so it holds a quarter of the pixels. In both
        // cases copy makes a mutable ARGB_8888 bitmap.
        bg?.setImageBitmap(if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            BitmapFactory.decodeResource(itemView.context.resources, R.drawable.bg_nutritient).copy(Bitmap.Config.ARGB_8888, true)
        } else {
            val options = BitmapFactory.Options()
            options.inSampleSize = 2
            BitmapFactory.decodeResource(itemView.context.resources, R.drawable.bg_nutritient, options).copy(Bitmap.Config.ARGB_8888, true)
        })

        if(nutritionProgram == null) {
            meal?.visibility = View.GONE
            placeholder?.visibility = View.GONE
        } else if(nutritionProgram.active == false) {
            meal?.visibility = View.GONE
            placeholder?.visibility = View.VISIBLE

            create = itemView.findViewById(R.id.create)
            create?.setOnClickListener({
                onNutritionClickListener.onCreateClick()
            })
        } else {
            meal?.visibility = View.VISIBLE
            placeholder?.visibility = View.GONE

            show = itemView.findViewById(R.id.show)
            show?.setOnClickListener {
                onNutritionClickListener.onShowClick()
            }

            timeImage = itemView.findViewById(R.id.time_image)
            kcallImage = itemView.findViewById(R.id.kcall_image)
            // Both icons start hidden and are shown only once a meal fills in time and calories,
            // so a program without a meal shows neither icon.
            timeImage?.visibility = View.GONE
            kcallImage?.visibility = View.GONE

            nutritionProgram.meal?.let { meal ->
                logo = itemView.findViewById(R.id.logo)
                // The logo first gets the same decoded background bitmap, and then addImageToView
                // is given meal.logo and this view.
                logo?.setImageBitmap(if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    BitmapFactory.decodeResource(itemView.context.resources, R.drawable.bg_nutritient).copy(Bitmap.Config.ARGB_8888, true)
                } else {
                    val options = BitmapFactory.Options()
                    options.inSampleSize = 2
                    BitmapFactory.decodeResource(itemView.context.resources, R.drawable.bg_nutritient, options).copy(Bitmap.Config.ARGB_8888, true)
                })
                logo?.let { logoView ->
                    addImageToView(meal.logo, logoView, null)
                }

                type = itemView.findViewById(R.id.type)
                type?.text = meal.type

                name = itemView.findViewById(R.id.name)
                name?.text = meal.name

                time = itemView.findViewById(R.id.time)
                // The time text comes from getTime(), the formatted meal time.
                time?.text = meal.getTime()
                timeImage?.visibility = View.VISIBLE

                kcall = itemView.findViewById(R.id.kcall)
                kcall?.text = meal.getKcall()
                kcallImage?.visibility = View.VISIBLE
            }
        }
    }
}
