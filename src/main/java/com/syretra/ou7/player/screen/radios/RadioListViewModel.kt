/*
 * Holds the radio list for the activity and starts playback of a clicked station. getRadioList
 * posts the repository result to radioItems and turns progress off. onRadioClicked maps a grid
 * position to an index in a stations-only list passed to playRadio.
 */
package com.syretra.ou7.player.screen.radios

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.screen.base.BasePlayerViewModel

class RadioListViewModel : BasePlayerViewModel() {
    private val  repository = App.networkComponent.radioListRepository()
    val radioItems = MutableLiveData<List<MusicMainItems>>()

    fun getRadioList() {
        repository.getRadioList(
            { list ->
                radioItems.postValue(list)
                setProgress(false)
            },
            { onErrorWithInternetCheck(it) })
    }

    // Converts the clicked position into an index among the stations only, skipping titles
    fun onRadioClicked(position: Int) {
        // Example: items [T, s1, s2, T, s3] and position 4. The titles at 0 and 3 come before it,
        // so stationIndex is 2, the list is [s1, s2, s3], and s3 plays.
        var stationIndex = position
        var list = mutableListOf<MusicMainItems>()
        // With no loaded value, playRadio receives the raw position and an empty list.
        radioItems.value?.let {
            var count =0
            it.forEach{
                if(it.id==null && count<position){
                    stationIndex--
                }
                it.id?.let { id->
                    list.add(it)
                }
                count++
            }
        }

        playRadio(stationIndex, list)
    }

}
