/*
 * Empty view model for permission selection that adds no state or behavior.
 */
package com.syretra.ou7.screen.permissions

import com.syretra.ou7.screen.base.BaseViewModel

class PermissionSelectionViewModel : BaseViewModel()
