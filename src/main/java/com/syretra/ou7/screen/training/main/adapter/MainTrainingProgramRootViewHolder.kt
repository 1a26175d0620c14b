/*
 * Binds the program row of the main training screen to one optional CustomProgram. Each bind
 * re-finds its views and attaches click listeners that forward to onProgramClickListener. It then
 * switches between two cards: an empty card when there is no program, and otherwise a presenter
 * card showing done trainings and duration.
 */
package com.syretra.ou7.screen.training.main.adapter

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomProgram
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getPluralsDays

class MainTrainingProgramRootViewHolder(itemView: View, private var onProgramClickListener: OnProgramClickListener) :
    BaseViewHolder<List<*>>(itemView) {

    private var performed: TextView? = null
    private var duration: TextView? = null
    private var programEmpty: CardView? = null
    private var programPresenter: CardView? = null
    private var openProgram: Button? = null
    private var startNewProgram: Button? = null


    fun bind(programs: CustomProgram?) {
        performed = itemView.findViewById(R.id.completed)
        duration = itemView.findViewById(R.id.duration)
        programEmpty = itemView.findViewById(R.id.program_empty)
        programPresenter = itemView.findViewById(R.id.program_presenter)

        openProgram = itemView.findViewById(R.id.open_program)
        // setOnClickListener keeps one listener per view, so rebinding replaces the previous
        // listener rather than stacking another.
        openProgram?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onProgramClickListener.onOpenProgramClick()
                }

            })
        }

        startNewProgram = itemView.findViewById(R.id.start)
        startNewProgram?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onProgramClickListener.onStartProgramClick()
                }

            })
        }


        // Exactly one card is visible. Null shows the empty card, and any program, even one with
        // zero counts, shows the presenter.
        if (programs == null) {
            programPresenter?.visibility = View.GONE
            programEmpty?.visibility = View.VISIBLE
        } else {
            programPresenter?.visibility = View.VISIBLE
            programEmpty?.visibility = View.GONE

            val countOfDoneTrainings = programs.countOfDoneTrainings
            // The count followed by the R.string.tren text, so 3 becomes "3 " plus that string.
            performed?.setText("$countOfDoneTrainings ${itemView.resources.getString(R.string.tren)}")

            // getPluralsDays turns the day count into a string resource id, so the suffix word can
            // vary with the number.
            val durationInDays = "${programs.durationInDays} ${itemView.context.resources.getString(getPluralsDays(programs.durationInDays))}"
            duration?.setText(durationInDays)
        }
    }
}
