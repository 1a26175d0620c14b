/*
 * Keeps the marathon parsed from a JSON string and an isActive flag that starts false; parsing
 * sets the value on the calling thread and then clears the progress state.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.info

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.screen.base.BaseViewModel

class MarathonInfoViewModel : BaseViewModel() {
    var isActive = MutableLiveData<Boolean>(false)
    var marathon = MutableLiveData<MarathonV2>()

    fun getMarathonFromIntent(stringExtra: String?) {
        marathon.value = Gson().fromJson(stringExtra, MarathonV2::class.java)
        setProgress(false)
    }
}
