/*
 * Fetches training data through NetworkService and, on a background thread, collects the media
 * entries whose URL-derived file names pass fileDontExist into the model's filesForLoading list
 * before handing the model to a caller callback. Each public method subscribes once, checks media
 * on a new thread, then switches to the Android main thread so onResult or onError runs there. The
 * caller only receives callbacks; no subscription handle is returned.
 */
package com.syretra.ou7.screen.training.item

import com.syretra.ou7.models.training.SystemTrainingRestores
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.models.training.TrainingMedia
import com.syretra.ou7.network.service.NetworkService
import com.syretra.ou7.utils.fileDontExist
import com.syretra.ou7.utils.getFileNameFromUrl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Holds no state besides the injected service, so the two fetch methods are independent and may be
 * called in any order.
 */
class TrainingItemRepository @Inject constructor(
    private val service: NetworkService
) {

    /**
     * Loads a training for the given id and categoryId and delivers it with filesForLoading
     * already filled. A response whose data is null is dropped by the filter, so neither callback
     * runs for it.
     */
    fun getTrainings(
        id: Int,
        categoryId: Int,
        onResult: (TrainingItem) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Work before observeOn, including every fileDontExist check, runs on a fresh thread; only
        // the callbacks run on the main thread.
        service.getTrainingByCategory(id, categoryId)
            .subscribeOn(Schedulers.newThread())
            .filter { it.data != null }
            .map {
                // apply returns the same TrainingItem, so the stream emits the original object
                // with filesForLoading replaced rather than a copy.
                it.data?.apply {
                    // media whose files are not yet stored locally
                    val files = mutableSetOf<TrainingMedia>()
                    // A null list is skipped by the safe call, and a null url becomes an empty
                    // string before the file name is derived, so a missing URL is still checked
                    // rather than thrown on.
                    audio?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                        ?.forEach { files.add(it) }
                    advice?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                        ?.forEach { files.add(it) }
                    countdownAudio?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                        ?.forEach { files.add(it) }
                    postAudio?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                        ?.forEach { files.add(it) }
                    squeakWhenBegin?.filter {
                        fileDontExist(
                            getFileNameFromUrl(
                                it.url.orEmpty()
                            )
                        )
                    }
                        ?.forEach { files.add(it) }
                    squeakWhenEnd?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                        ?.forEach { files.add(it) }
                    wellDone?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                        ?.forEach { files.add(it) }
                    // Exercise media is added to the same set as the top-level lists, so an entry
                    // equal to one already collected is kept once, in first-seen order; for
                    // example, equal audio in two exercises yields one element.
                    exercises?.forEach { trainingItem ->
                        trainingItem.audio?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                            ?.forEach { files.add(it) }
                        trainingItem.video?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                            ?.forEach { files.add(it) }

                        trainingItem.squeakAudio?.filter {
                            fileDontExist(
                                getFileNameFromUrl(
                                    it.url.orEmpty()
                                )
                            )
                        }
                            ?.forEach { files.add(it) }
                        trainingItem.preAudio?.filter {
                            fileDontExist(
                                getFileNameFromUrl(
                                    it.url.orEmpty()
                                )
                            )
                        }
                            ?.forEach { files.add(it) }
                    }
                    // Always assigned, even when nothing matched, so an empty list replaces any
                    // list that came from the response.
                    filesForLoading = files.toList()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // onResult is called only for a non-null item.
                    it?.let {
                        onResult(it)
                    }
                },
                { onError(it) }
            )
    }


    /**
     * Loads a single training by id and delivers the SystemTrainingRestores wrapper whose nested
     * training carries the computed filesForLoading.
     */
    fun getTraining(
        id: Int,
        onResult: (SystemTrainingRestores) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Threading matches getTrainings: background thread for the network call and file checks,
        // main thread for callbacks.
        service.getTraining(id)
            .subscribeOn(Schedulers.newThread())
            .filter { it.data != null }
            .map {
                // The second apply runs on the same data object, so every training reference
                // inside it points to the same nested training that is updated below.
                it.data?.apply {
                    training
                }?.apply {
                    // media whose files are not yet stored locally
                    val files = mutableSetOf<TrainingMedia>()
                    // Every access goes through training?. so a wrapper without a training
                    // collects nothing and still reaches onResult.
                    training?.audio?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                        ?.forEach { files.add(it) }
                    training?.advice?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                        ?.forEach { files.add(it) }
                    training?.countdownAudio?.filter {
                        fileDontExist(
                            getFileNameFromUrl(
                                it.url.orEmpty()
                            )
                        )
                    }
                        ?.forEach { files.add(it) }
                    training?.postAudio?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                        ?.forEach { files.add(it) }
                    training?.squeakWhenBegin?.filter {
                        fileDontExist(
                            getFileNameFromUrl(
                                it.url.orEmpty()
                            )
                        )
                    }
                        ?.forEach { files.add(it) }
                    training?.squeakWhenEnd?.filter {
                        fileDontExist(
                            getFileNameFromUrl(
                                it.url.orEmpty()
                            )
                        )
                    }
                        ?.forEach { files.add(it) }
                    training?.wellDone?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                        ?.forEach { files.add(it) }

                    // Exercises feed the same set as the training-level lists, so duplicates
                    // across lists collapse to one entry.
                    training?.exercises?.forEach { trainingItem ->
                        trainingItem.audio?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                            ?.forEach { files.add(it) }
                        trainingItem.video?.filter { fileDontExist(getFileNameFromUrl(it.url.orEmpty())) }
                            ?.forEach { files.add(it) }

                        trainingItem.squeakAudio?.filter {
                            fileDontExist(
                                getFileNameFromUrl(
                                    it.url.orEmpty()
                                )
                            )
                        }
                            ?.forEach { files.add(it) }
                        trainingItem.preAudio?.filter {
                            fileDontExist(
                                getFileNameFromUrl(
                                    it.url.orEmpty()
                                )
                            )
                        }
                            ?.forEach { files.add(it) }
                    }
                    // When training is null this assignment is skipped, and the wrapper passes
                    // through unchanged.
                    training?.filesForLoading = files.toList()
                }
                // The lambda's value is the wrapper itself, not the nested training, which is why
                // onResult takes SystemTrainingRestores.
                it.data
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // As in getTrainings, a null value never reaches onResult.
                    it?.let {
                        onResult(it)
                    }
                },
                { onError(it) }
            )
    }

}
