/*
 * Holds one training entry read from JSON, with every field nullable so missing keys stay null;
 * the secondary constructors build placeholder items carrying only nameId and sometimes level.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "level" fills the string levelText, while the numeric level comes from
 * "level_to_int", so these two annotations must not be swapped.
 */
class TrainingListItem(var id: Int?, @SerializedName("category_id")var categoryId: Int?, var category: TrainingCategory?,
                            var time: String?, var active: Boolean?,
                            var image: String?, var activity: String?,
                            var name: String?, var description: String?,
                            @SerializedName("level_to_int")var level: Int?,
                            @SerializedName("countdown_time")var countdownTime: Int?,
                            var types: List<Int>?, @SerializedName("level")var levelText: String?,
                            var position: Int?, @SerializedName("level_title")var level_title: String?,
                            var nameId: Int? ) {
    constructor(nameId: Int?, level: Int) : this(null, null, null, null, null, null, null, null, null,
            level, null, null, null, null, null, nameId)

    constructor(nameId: Int?) : this(null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, nameId)

    /**
     * The only constructor that sets level to -1 instead of null; every other field, nameId
     * included, is null.
     */
    constructor() : this(null, null, null, null, null, null, null, null, null,
            -1, null, null, null, null, null, null)
}
