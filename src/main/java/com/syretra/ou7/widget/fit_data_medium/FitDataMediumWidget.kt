/*
 * Medium fit-data widget: updateFitDataMediumWidget draws it, also on login and logout.
 */
package com.syretra.ou7.widget.fit_data_medium

import com.syretra.ou7.widget.LoginRedrawnWidget

class FitDataMediumWidget : LoginRedrawnWidget(::updateFitDataMediumWidget)
