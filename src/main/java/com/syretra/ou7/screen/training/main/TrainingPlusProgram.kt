/*
 * Pairs an optional list of training categories with an optional custom program, both mutable.
 */
package com.syretra.ou7.screen.training.main

import com.syretra.ou7.models.training.CustomProgram
import com.syretra.ou7.models.training.TrainingCategoryItem

class TrainingPlusProgram (
    var trainingItem: List<TrainingCategoryItem>?,
    var program: CustomProgram?
)
