/*
 * Holds the finished training and its completed exercise ids and exposes LiveData for progress,
 * completion and the share link. onDone reports completion to the repository and posts onSuccess.
 * onShareTraining builds a share image through VideoTrainingCreator and posts the resulting link
 * to openShareDialog, which the activity observes. Failures from both go to
 * onErrorWithInternetCheck.
 */
package com.syretra.ou7.screen.training.item.playback.done

import android.content.Context
import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.utils.share.canShareDialog
import com.syretra.ou7.utils.share.VideoTrainingCreator

class TrainingDoneViewModel : BaseViewModel() {
    private val repository = App.networkComponent.trainingPlaybackRepository()
    var onSuccess: MutableLiveData<Boolean> = SingleLiveEvent()
    var program: TrainingItem? = null
    var completedExercises: MutableList<Int> = arrayListOf()
    var openShareDialog: MutableLiveData<String> = MutableLiveData()

    fun onDone() {
        // Progress is hidden only on success; the error path is left to onErrorWithInternetCheck.
        setProgress(true)
        program?.let { training ->
            repository.completeTraining(
                completedExercises,
                training,
                onResult = {
                    onSuccess.postValue(true)
                    setProgress(false)
                },
                onError =  {
                   onErrorWithInternetCheck(it)
                }
            )
        }
    }

    fun onShareTraining(context: Context,image: Bitmap, sex: Int){
        // The if guards only setProgress, so the share image is still created when canShareDialog
        // is false.
        if (canShareDialog)
            setProgress(true)
        program?.let {
            VideoTrainingCreator(sex).createShareImage(
                context,
                it,
                image,
                {
                    // it here is the link produced by the creator, which becomes the value the
                    // activity opens in the share dialog.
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
