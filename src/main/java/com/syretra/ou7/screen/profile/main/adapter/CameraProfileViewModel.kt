/*
 * Holds no members of its own, so it behaves exactly like BaseViewModel.
 */
package com.syretra.ou7.screen.profile.main.adapter

import com.syretra.ou7.screen.base.BaseViewModel

class CameraProfileViewModel : BaseViewModel() {
}
