/*
 * Names the two device choices for custom trainings, PHONE and POLAR.
 */
package com.syretra.ou7.models.training

enum class CustomTrainingDevice {
    PHONE, POLAR
}
