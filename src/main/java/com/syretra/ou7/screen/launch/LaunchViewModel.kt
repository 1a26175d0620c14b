/*
 * Gives LaunchActivity the banner check, with repository errors routed to the base view model's
 * onErrorWithInternetCheck.
 */
package com.syretra.ou7.screen.launch

import com.syretra.ou7.base.App
import com.syretra.ou7.screen.banner.BannerRepository
import com.syretra.ou7.screen.base.BaseViewModel

class LaunchViewModel : BaseViewModel() {

    private val repository: BannerRepository =
        App.networkComponent.bannerRepository()

    fun checkBannerInFirstStart() =
        repository.checkBannerInFirstStart(::onErrorWithInternetCheck)
}
