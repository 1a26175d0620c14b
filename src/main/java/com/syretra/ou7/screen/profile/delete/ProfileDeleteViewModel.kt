/*
 * An empty view model that serves as the delete screen's typed base.
 */
package com.syretra.ou7.screen.profile.delete

import com.syretra.ou7.screen.base.BaseViewModel

class ProfileDeleteViewModel:BaseViewModel() {
}
