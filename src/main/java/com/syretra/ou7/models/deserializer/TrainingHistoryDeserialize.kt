/*
 * Gson deserializer that builds a BaseMapResponse from a paged JSON object: the paging numbers
 * come from the top level, and each entry of the "data" object (or of the top level when "data" is
 * absent) is decoded by the context into a HistoryOfTrainingByDay under its string key.
 */
package com.syretra.ou7.models.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.syretra.ou7.models.training.HistoryOfTrainingByDay
import com.syretra.ou7.network.BaseMapResponse
import java.lang.reflect.Type

class TrainingHistoryDeserialize: JsonDeserializer<BaseMapResponse<String, HistoryOfTrainingByDay>> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): BaseMapResponse<String, HistoryOfTrainingByDay> {
        var result: Map<String, HistoryOfTrainingByDay>? = null
        var obj = json?.asJsonObject

        // The paging fields default to 0 when missing, and they are read before obj is replaced by
        // its "data" child.
        val currentPage: Int = obj?.get("current_page")?.asInt ?: 0
        val lastPage: Int = obj?.get("last_page")?.asInt ?: 0

        try {
            if (obj?.get("data") != null) {
                obj = obj.getAsJsonObject("data")
            }

            result = if (obj?.keySet()?.isEmpty() == true) {
                emptyMap()
            } else {
                obj?.asJsonObject?.entrySet()?.map {
                    val obj = it.value
                    val day: HistoryOfTrainingByDay = context!!.deserialize(obj)
                    it.key to day
                }?.toMap()
            }
        } catch (e: Exception) {
            // Any exception while decoding the entries yields an empty map instead of failing the
            // whole response.
            result = emptyMap()
        }

        return BaseMapResponse(result, currentPage, lastPage)
    }

    /**
     * Reified helper that builds the full generic Type through an anonymous TypeToken so that the
     * context can decode T.
     */
    private inline fun <reified T> JsonDeserializationContext.deserialize(obj: JsonElement): T {
        return this.deserialize(obj, object : TypeToken<T>() {}.type)
    }
}
