/*
 * Training widget: updateTrainingWidget draws each instance, also on login and logout.
 */
package com.syretra.ou7.widget.training

import com.syretra.ou7.widget.LoginRedrawnWidget

class TrainingWidget : LoginRedrawnWidget(::updateTrainingWidget)
