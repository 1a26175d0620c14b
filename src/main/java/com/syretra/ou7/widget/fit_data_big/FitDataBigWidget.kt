/*
 * Big fit-data widget: updateFitDataBigWidget draws it, also on login and logout.
 */
package com.syretra.ou7.widget.fit_data_big

import com.syretra.ou7.widget.LoginRedrawnWidget

class FitDataBigWidget : LoginRedrawnWidget(::updateFitDataBigWidget)
