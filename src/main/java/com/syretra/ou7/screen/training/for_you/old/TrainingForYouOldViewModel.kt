/*
 * Holds the list state for the screen: the category, the chosen filter and the programs LiveData
 * observed by the activity. refreshList clears programs, asks the repository for the first page
 * and publishes the result regrouped under level headers. setFilter must be called before
 * refreshList for a filter to take effect.
 */
package com.syretra.ou7.screen.training.for_you.old

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.Filters
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BasePlayerViewModel

class TrainingForYouOldViewModel : BasePlayerViewModel() {
    var categoryId: Int? = null

    var programs = MutableLiveData<List<TrainingListItem>>()


    private var repository = App.networkComponent.trainingForYouRepository()

    private var level: Int? = null
    private var types: String? = null

    fun refreshList() {
        // Clearing first shows an empty list at once; with no categoryId nothing is requested and
        // no progress is shown.
        programs.value = ArrayList()
        categoryId?.let { id ->
            setProgress(true)
            repository.refreshTrainings(
                id,
                types,
                level,
                onResult = { response ->
                    programs.value = setTitle(response)
                    setProgress(false)
                },
                onError = ::onErrorWithInternetCheck
            )
        }
    }

    // Further pages are not requested for this screen.
    fun pagingList() {
        categoryId?.let { }
    }

    private fun setTitle(oldList: List<TrainingListItem>): List<TrainingListItem> {
        ArrayList<TrainingListItem>().apply {
            // Only levels 1, 2 and 3 are kept, each preceded by its header row and in that order;
            // items with any other level are dropped. For example, levels [2, 1, 2] give the
            // initial header, the level-1 item, the middle header, then both level-2 items in
            // their original order.
            oldList.groupBy { it.level }.let { map ->
                if (map[1]?.isNotEmpty() == true) {
                    add(TrainingListItem(R.string.initial_level_preparation))
                    addAll(map[1] ?: ArrayList())
                }
                if (map[2]?.isNotEmpty() == true) {
                    add(TrainingListItem(R.string.middle_level_preparation))
                    addAll(map[2] ?: ArrayList())
                }
                if (map[3]?.isNotEmpty() == true) {
                    add(TrainingListItem(R.string.high_level_preparation))
                    addAll(map[3] ?: ArrayList())
                }
                return this
            }
        }
    }

    fun setFilter(filter: Filters) {
        // Checked ids [3, 5] become "3, 5". None checked gives an empty string, and null types
        // give null.
        types = filter.types?.filter { it.isChecked == true }?.map { it.id }
            ?.toString()?.replace("[", "")?.replace("]", "")
        // Stores the zero-based index of the first checked level, -1 when none is checked and null
        // when levels is null.
        level = filter.levels?.indexOfFirst { it.isChecked == true }
    }
}
