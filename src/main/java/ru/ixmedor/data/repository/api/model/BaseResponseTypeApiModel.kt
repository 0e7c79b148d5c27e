/*
 * Maps the JSON keys error and success onto errorType and successType; either may be null.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BaseResponseTypeApiModel(
    @Expose
    @SerializedName("error")
    val errorType: String?,
    @Expose
    @SerializedName("success")
    val successType: String?
)
