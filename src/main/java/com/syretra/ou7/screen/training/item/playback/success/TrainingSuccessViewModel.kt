/*
 * Loads one training for the success screen and builds its share image, exposing the results as
 * LiveData that the activity observes. getTrainings puts the training into program, which
 * onShareTraining later reads, so sharing does nothing until a load has succeeded. The base
 * class's progress flag is set around both requests.
 */
package com.syretra.ou7.screen.training.item.playback.success

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.utils.share.VideoTrainingCreator
import com.syretra.ou7.utils.share.canShareDialog
import java.net.ConnectException
import java.net.UnknownHostException

class TrainingSuccessViewModel : BaseViewModel(){

    private var repository = App.networkComponent.trainingForYouItemRepository()
    var onSuccess: MutableLiveData<Boolean> = SingleLiveEvent<Boolean>()
    var program = MutableLiveData<TrainingItem?>()
    /**
     * Carries the link returned by the share image builder.
     */
    var openShareDialog = MutableLiveData<String>()

    fun getTrainings(id: Int, categoryId: Int) {
        setProgress(true)
        repository.getTrainings(
            id,
            categoryId,
            {
                // postValue lets this callback run on any thread.
                program.postValue(it)
                setProgress(false)
            },
            {
                onErrorWithInternetCheck(it)
                // Network-level failures (unknown host, refused connection) set progress on again;
                // other errors leave it as it was set at the start.
                when (it) {
                    is UnknownHostException, is ConnectException -> {
                        setProgress(true)
                    }
                }
            }
        )
    }

    fun onShareTraining(context: Context, image: Bitmap, sex: Int) {

        // Progress shows only when a share dialog can open and a training is loaded; with no
        // training the whole call does nothing.
        if (canShareDialog && program.value != null) {
            setProgress(true)
        }
        program.value?.let {
            VideoTrainingCreator(sex).createShareImage(
                context,
                it ,
                image,
                {
                    // On success the indicator is cleared and the link is posted for the activity
                    // to open the share dialog; the error path only reports through the base
                    // handler.
                    setProgress(false)
                    openShareDialog.postValue(it)
                },
                {
                    onErrorWithInternetCheck(it)
                }
            )
        }
    }
}
