/*
 * Builds a share image for the held marathon prize, posts the resulting string to openShareDialog
 * and turns the progress indicator on and off around the work.
 */
package com.syretra.ou7.screen.challenge.marathon.item.congratulation

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.models.challenge.MarathonUserPrize
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.utils.share.MarathonBeFitCreator
import com.syretra.ou7.utils.share.canShareDialog

class MarathonItemCongratulationViewModel : BaseViewModel() {
    var openShareDialog: MutableLiveData<String?> = MutableLiveData()
    /**
     * Must be set before createShareImage is called; while it is null, that call does nothing.
     */
    var marathonPrize: MarathonUserPrize? = null

    fun createShareImage(context: Context) {
        if (canShareDialog && marathonPrize != null)
            setProgress(true)
        marathonPrize?.apply {
            // On success, the returned string is posted to openShareDialog and progress is
            // cleared; failures go to onError.
            MarathonBeFitCreator().createShareImage(context, this, image = null, onSuccess = {
                openShareDialog.value = it
                setProgress(false)
            }, onFailure = ::onError)
        }
    }

}
