/*
 * Base view model with lazily created error, internet-error and progress LiveData, plus a banner
 * check. Updates use `postValue`, so they can be sent from any thread. The setters use `?.` and do
 * nothing until the matching getter has created its LiveData, so a screen must call the getter
 * first or those events are dropped. `onErrorWithInternetCheck` splits failures into connection
 * problems and everything else.
 */
package com.syretra.ou7.screen.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.BannerMarathon
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.screen.banner.BannerRepository
import java.net.ConnectException
import java.net.UnknownHostException

abstract class BaseViewModel : ViewModel() {

    private var _error: SingleLiveEvent<Throwable>? = null
    private var _internetError: SingleLiveEvent<Throwable>? = null
    private var _progress: MutableLiveData<Boolean>? = null
    private var repository: BannerRepository = App.networkComponent.bannerRepository()
    var banner: SingleLiveEvent<BannerMarathon>? = SingleLiveEvent()

    fun getProgress(): MutableLiveData<Boolean> {
        if (_progress == null)
            _progress = MutableLiveData()
        return _progress!!
    }

    /**
     * Does nothing until `getError` has been called.
     */
    private fun setError(value: Throwable?) {
        _error?.postValue(value)
    }

    private fun setInternetError(value: UserWarningThrowable) {
        _internetError?.postValue(value)
    }

    /**
     * Does nothing until `getProgress` has been called.
     */
    fun setProgress(value: Boolean) {
        _progress?.postValue(value)
    }

    fun getError(): SingleLiveEvent<Throwable> {
        if (_error == null)
            _error = SingleLiveEvent()
        return _error!!
    }

    fun getInternetError(): SingleLiveEvent<Throwable> {
        if (_internetError == null)
            _internetError = SingleLiveEvent()
        return _internetError!!
    }

    fun onError(error: Throwable) {
        setError(error)
        _progress?.postValue(false)
    }

    fun onInternetError(error: UserWarningThrowable) {
        setInternetError(error)
        _progress?.postValue(false)
    }

    /**
     * Progress is cleared first. An `UnknownHostException` or a `ConnectException` is logged and
     * shown as the no-connection warning; any other throwable becomes a generic error.
     */
    fun onErrorWithInternetCheck(errorResponse: Throwable) {
        setProgress(false)
        when (errorResponse) {
            is UnknownHostException, is ConnectException -> {
                App.errorLogCreator.internetConnection()
                onInternetError(UserWarningThrowable(messageId = R.string.no_internet_connection))
            }
            else -> onError(errorResponse)
        }
    }

    /**
     * Runs only for logged-in users; a result is posted to `banner`, and a failure goes through
     * the connection check.
     */
    fun checkForNews() {
        if (App.prefs.isLogged)
            repository.checkBanner({ result: BannerMarathon ->
                banner?.postValue(result)
            }, ::onErrorWithInternetCheck)
    }
}
