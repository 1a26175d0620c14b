/*
 * Loads the training programs of one category from the repository and publishes them through
 * programs, grouped under level headings. Call setFilter before refreshList for a filter to take
 * effect. setFilter turns the checked filter entries into the types string and the level index
 * that the next request sends. refreshList first empties the list, then requests data only when
 * categoryId is set. The response is regrouped by setTitle before it reaches observers.
 */
package com.syretra.ou7.screen.training.for_you

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.Filters
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BasePlayerViewModel

class TrainingForYouViewModel : BasePlayerViewModel() {

    var categoryId: Int? = null
    private var level: Int? = null
    private var types: String? = null

    var programs = MutableLiveData<MutableList<TrainingListItem>>()

    private var repository = App.networkComponent.trainingForYouRepository()

    fun refreshList() {
        // The list is emptied at once, so observers see no stale items while loading, and it stays
        // empty if categoryId is null.
        programs.value = ArrayList()
        categoryId?.let {
            setProgress(true)
            repository.refreshTrainings(it, types, level, {
                programs.value = setTitle(it.toMutableList())
                setProgress(false)
            }, this::onErrorWithInternetCheck)
        }
    }

    // Groups programs by level and puts a title item before each non-empty group
    private fun setTitle(oldList: MutableList<TrainingListItem>): MutableList<TrainingListItem> {
        val list: MutableList<TrainingListItem> = ArrayList()

        val map = oldList.groupBy { it.level }

        // Groups are added in the fixed order 1, 2, 3, whatever the response order. Items whose
        // level is anything other than 1, 2 or 3, including null, are left out.
        if (!map[1].isNullOrEmpty()) {
            list.add(TrainingListItem(R.string.initial_level_preparation))
            list.addAll(map[1] ?: ArrayList())
        }
        if (!map[2].isNullOrEmpty()) {
            list.add(TrainingListItem(R.string.middle_level_preparation))
            list.addAll(map[2] ?: ArrayList())
        }
        if (!map[3].isNullOrEmpty()) {
            list.add(TrainingListItem(R.string.high_level_preparation))
            list.addAll(map[3] ?: ArrayList())
        }

        return list
    }

    fun setFilter(filter: Filters) {
        val list = filter.types?.filter { it.isChecked == true }?.map { it.id }
        // The id list prints as "[3, 7]", and removing the brackets gives "3, 7". If nothing is
        // checked the result is an empty string, and it is null only when types is null.
        types = list?.toString()?.replace("[", "")?.replace("]", "")
        // This is the position in levels of the first checked entry, -1 if none is checked, or
        // null if levels is null.
        level = filter.levels?.indexOfFirst { it.isChecked == true }
    }
}
