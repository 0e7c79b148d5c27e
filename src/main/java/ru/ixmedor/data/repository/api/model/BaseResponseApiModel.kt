/*
 * Generic status envelope decoded by Gson. Every field is nullable and mutable, so a key missing
 * from the JSON leaves its field null, and callers must check which fields were sent.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BaseResponseApiModel(
    @Expose
    @SerializedName("status")
    var status: String?,
    @Expose
    @SerializedName("statusEmail")
    var statusEmail: String?,
    @Expose
    @SerializedName("error")
    var error: String?,
    @Expose
    @SerializedName("errCode")
    var errCode: Int?,
    @Expose
    @SerializedName("hash")
    var hash: String?,
    @Expose
    @SerializedName("success")
    var success: Boolean?,
    @Expose
    @SerializedName("description")
    var description: String?
)
