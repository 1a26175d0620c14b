/*
 * Lists three sound modes for training: full sound, base sound, or no sound.
 */
package com.syretra.ou7.models.music

enum class TrainingSoundSettings {
    FULL_SOUND,
    BASE_SOUND,
    WITHOUT_SOUND
}
