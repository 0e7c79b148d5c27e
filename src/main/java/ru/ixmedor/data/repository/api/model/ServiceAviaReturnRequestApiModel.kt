/*
 * Gson request body that names the avia services to return, with an optional comment.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServiceAviaReturnRequestApiModel(
    @Expose
    @SerializedName("service_avia_ids")
    var serviceAviaIds: ArrayList<Long>,
    @Expose
    @SerializedName("comment")
    var comment: String = ""
)
