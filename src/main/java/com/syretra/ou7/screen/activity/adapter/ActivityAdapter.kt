/*
 * A RecyclerView adapter that lays out the activity screen as eight fixed rows, one per section,
 * where row position, view type and section are the same number from 0 to 7. Each data property
 * keeps the current value for its section, and its setter asks RecyclerView to rebind the row that
 * reads it. onCreateViewHolder picks the holder and layout for a view type. onBindViewHolder hands
 * each holder the property for its position. The click listeners and width from the constructor go
 * only to the holders created for them, so callers change what is shown only by assigning the
 * properties.
 */
package com.syretra.ou7.screen.activity.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.activity.RingsState
import com.syretra.ou7.models.activity.UserActivityBigRing
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.models.activity.UserActivitySmallRing
import com.syretra.ou7.models.challenge.ActivityMarathon
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.models.nutrition.NutritionProgram
import com.syretra.ou7.models.training.HistoryTrainingItemBase
import com.syretra.ou7.screen.activity.adapter.listeners.OnMarathonClickListener
import com.syretra.ou7.screen.activity.adapter.listeners.OnNewsClickListener
import com.syretra.ou7.screen.activity.adapter.listeners.OnNutritionClickListener
import com.syretra.ou7.screen.activity.adapter.listeners.OnStatisticClickListener
import com.syretra.ou7.screen.activity.adapter.listeners.OnStepsClickListener
import com.syretra.ou7.screen.activity.adapter.listeners.OnTrainingClickListener
import com.syretra.ou7.screen.activity.adapter.viewholder.ActivityMarathonsListViewHolder
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCurrentDayClickListener

/**
 * The listeners are fixed at construction and passed into holders as they are created. width goes
 * only to the row 0 holder, and onCurrentDayClickListener may be null when it reaches the
 * marathons holder at row 3.
 */
class ActivityAdapter(
    private var onNewsClickListener: OnNewsClickListener,
    private var onTrainingClickListener: OnTrainingClickListener,
    private var onStepsClickListener: OnStepsClickListener,
    private var onStatisticClickListener: OnStatisticClickListener,
    private var onNutritionClickListener: OnNutritionClickListener,
    private var onMarathonClickListener: OnMarathonClickListener,
    private var onCurrentDayClickListener: MarathonCurrentDayClickListener?,
    private val width: Int
) : RecyclerView.Adapter<BaseViewHolder<List<*>>>() {

    /**
     * Unlike the other setters, this one notifies the whole data set, so all eight rows rebind
     * when the row 0 list changes, not just row 0.
     */
    var listSteps: List<UserActivitySmallRing> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    var listData: List<UserActivityData> = mutableListOf()
        set(value) {
            field = value
            notifyItemChanged(1)
        }


    /**
     * ringState and steps both refresh row 2, and that row binds them together. Setting either one
     * redraws the ring with the latest value of the other, for example LOADING with a steps value
     * that is still null.
     */
    var ringState: RingsState = RingsState.LOADING
        set(value) {
            field = value
            notifyItemChanged(2)
        }


    /**
     * Refreshes only row 3, the marathons section.
     */
    var challengeItems: List<ActivityMarathon> = mutableListOf()
        set(value) {
            field = value
            notifyItemChanged(3)
        }


    /**
     * Refreshes only row 4, the training history section.
     */
    var training: List<HistoryTrainingItemBase> = mutableListOf()
        set(value) {
            field = value
            notifyItemChanged(4)
        }


    /**
     * Refreshes only row 6, the news section.
     */
    var news: List<NewsItem> = mutableListOf()
        set(value) {
            field = value
            notifyItemChanged(6)
        }

    var steps: UserActivityBigRing? = null
        set(value) {
            field = value
            notifyItemChanged(2)
        }

    /**
     * Refreshes only row 5, the nutrition row, which is also bound when the value is null.
     */
    var nutritionProgram: NutritionProgram? = null
        set(value) {
            field = value
            notifyItemChanged(5)
        }

    /**
     * The count stays at 8 whatever the data holds, so a section with an empty list still gets its
     * row and its holder decides how to show it.
     */
    override fun getItemCount(): Int {
        return 8
    }

    // Every section sits at a fixed position, so the position doubles as the view type.
    override fun getItemViewType(position: Int): Int = position

    /**
     * The branches build holders of different classes, so the whole when result is cast to the
     * shared BaseViewHolder<List<*>> type, and the unchecked generic cast is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<List<*>> {
        return when (viewType) {
            // Rows 0 and 3 inflate the same item_horizontal_list_with_title layout but fill it
            // through different holders.
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_horizontal_list_with_title, parent, false)
                ActivityStepsListViewHolder(
                    view,
                    width,
                    onStepsClickListener
                )
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activity_step_list, parent, false)
                ActivityDataViewHolder(
                    view
                )
            }
            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activity_step, parent, false)
                ActivityStepsViewHolder(view, onStepsClickListener)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_horizontal_list_with_title, parent, false)
                ActivityMarathonsListViewHolder(
                    view, onMarathonClickListener, onCurrentDayClickListener
                )
            }
            // Rows 4 and 6 share item_activity_card_bg_list, and each gets its own holder and
            // listener.
            4 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activity_card_bg_list, parent, false)
                ActivityTrainingListViewHolder(
                    view,
                    onTrainingClickListener
                )
            }
            5 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activity_nutrition, parent, false)
                ActivityNutritionViewHolder(view, onNutritionClickListener)
            }
            6 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activity_card_bg_list, parent, false)
                ActivityNewsListViewHolder(view, onNewsClickListener)
            }
            7 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activity_statistic_button, parent, false)
                ActivityStatisticViewHolder(view, onStatisticClickListener)
            }
            else -> {
                // Any view type outside 0 to 7 gets the same layout and holder as row 1.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activity_step_list, parent, false)
                ActivityDataViewHolder(view)
            }
        } as BaseViewHolder<List<*>>
    }

    /**
     * Each branch uses a safe cast, so if a holder of another class reaches a position, nothing is
     * bound and no exception is thrown. Row 7 takes no data.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<List<*>>, position: Int) {
        when (position) {
            0 -> {
                (holder as? ActivityStepsListViewHolder)?.bind(listSteps)
            }
            1 -> {
                (holder as? ActivityDataViewHolder)?.bind(listData)
            }
            2 -> {
                (holder as? ActivityStepsViewHolder)?.bind(steps, ringState)
            }
            3 -> {
                (holder as? ActivityMarathonsListViewHolder)?.bind(
                    challengeItems
                )
            }
            4 -> {
                (holder as? ActivityTrainingListViewHolder)?.bind(
                    training
                )
            }
            5 -> {
                (holder as? ActivityNutritionViewHolder)?.bind(
                    nutritionProgram
                )
            }
            6 -> {
                (holder as? ActivityNewsListViewHolder)?.bind(news)
            }
            7 -> {
                (holder as? ActivityStatisticViewHolder)?.bind()
            }
        }
    }
}
