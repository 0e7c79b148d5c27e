/*
 * Gson wrapper for a JSON object whose kr_ids key holds a list of Long ids.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListKrIdsApiModel(
    @SerializedName("kr_ids")
    @Expose
    val krIds: ArrayList<Long>
)
