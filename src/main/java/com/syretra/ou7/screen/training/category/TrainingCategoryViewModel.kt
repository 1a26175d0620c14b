/*
 * Holds the screen's category list as LiveData and turns repository callbacks into list updates.
 * refreshList replaces the list starting from page one, and pagingList appends the next page.
 */
package com.syretra.ou7.screen.training.category

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.screen.base.BasePlayerViewModel

class TrainingCategoryViewModel : BasePlayerViewModel() {

    private var repository: TrainingCategoryRepository = App.networkComponent.trainingCategoryRepository()
    var programs: MutableLiveData<List<TrainingCategoryItem>?> = MutableLiveData()

    fun refreshList() {
        // Clearing the list first makes observers show it empty while the first page loads.
        programs.value = ArrayList()
        setProgress(true)
        repository.refreshCategory({
            programs.value = it.toMutableList()
            setProgress(false)
        },
            ::onErrorWithInternetCheck)
    }

    fun pagingList() {
        repository.paginationCategory({ result ->
            val value = (programs.value ?: ArrayList()) as MutableList<TrainingCategoryItem>
            // items with id -1 are removed before the next page is appended
            value.removeAll {
                it.id == -1
            }
            value.addAll(result)
            // The same list object is changed in place and then reassigned, so that LiveData
            // notifies its observers.
            programs.value = value

        },
            ::onErrorWithInternetCheck)
    }

}
