/*
 * Drives the main training screen as a RecyclerView with exactly four rows, each owned by its own
 * section holder. Each section's data lives in one property. Its setter stores the value and calls
 * notifyItemChanged on that section's fixed position, so RecyclerView calls onBindViewHolder for
 * that row again. getItemViewType returns a layout resource id. onCreateViewHolder uses that same
 * id both to inflate the view and to choose the holder class.
 */
package com.syretra.ou7.screen.training.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomProgram
import com.syretra.ou7.models.training.CustomTrainingItem
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.models.training.WeatherItem
import com.syretra.ou7.screen.base.BaseViewHolder

class MainTrainingRootAdapter(
    private var onWeatherClickListener: OnWeatherClickListener,
    private var onTrainingClickListener: OnTrainingClickListener,
    private var onCustomTrainingClickListener: OnCustomTrainingClickListener,
    private var onProgramClickListener: OnProgramClickListener
) : RecyclerView.Adapter<BaseViewHolder<List<*>>>() {


    /**
     * Position 2 must match the custom-training row in getItemViewType. Reordering rows means
     * updating every setter's index as well.
     */
    var listCustomTraining: List<CustomTrainingItem> = arrayListOf()
        set(value) {
            field = value
            notifyItemChanged(2)
        }
    var customProgram: CustomProgram? = null
        set(value) {
            field = value
            notifyItemChanged(3)
        }
    var listTrainingItem: List<TrainingCategoryItem> = arrayListOf()
        set(value) {
            field = value
            notifyItemChanged(1)
        }
    var listWeather: List<WeatherItem> = arrayListOf()
        set(value) {
            field = value
            notifyItemChanged(0)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<List<*>> {
        val inflater = LayoutInflater.from(parent.context)
        // The view type is the layout id itself, so inflation needs no separate mapping.
        val view = inflater.inflate(viewType, parent, false)
        // Unknown ids fall back to the weather holder, matching the else branch of
        // getItemViewType.
        return when (viewType) {
            R.layout.item_horizontal_list_with_title -> MainTrainingWeatherRootViewHolder(view, onWeatherClickListener)
            R.layout.item_main_training_training_list -> MainTrainingTrainingRootViewHolder(view, onTrainingClickListener)
            R.layout.item_main_training_custom_training_list -> MainTrainingCustomTrainingRootViewHolder(view, onCustomTrainingClickListener)
            R.layout.item_main_training_program -> MainTrainingProgramRootViewHolder(view, onProgramClickListener)
            else -> MainTrainingWeatherRootViewHolder(view, onWeatherClickListener)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<List<*>>, position: Int) {
        when (position) {
            // The safe casts mean a holder of an unexpected type is left unbound instead of
            // throwing.
            0 -> (holder as? MainTrainingWeatherRootViewHolder)?.bind(listWeather)
            1 -> (holder as? MainTrainingTrainingRootViewHolder)?.bind(listTrainingItem)
            2 -> (holder as? MainTrainingCustomTrainingRootViewHolder)?.bind(listCustomTraining)
            3 -> (holder as? MainTrainingProgramRootViewHolder)?.bind(customProgram)
        }
    }

    /**
     * Always four, even when a section's list is empty or customProgram is null; each holder
     * decides how to show that case.
     */
    override fun getItemCount(): Int {
        return 4
    }

    // Fixed rows: weather, trainings, custom trainings, program
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            1 -> R.layout.item_main_training_training_list
            2 -> R.layout.item_main_training_custom_training_list
            3 -> R.layout.item_main_training_program
            else -> R.layout.item_horizontal_list_with_title
        }
    }
}
