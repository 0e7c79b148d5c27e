/*
 * Request body for returning tickets: a list of AviaReturnSegment items, plus reason and comment
 * strings that are empty unless the caller sets them.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AviaReturnTicketsRequestApiModel(
    @Expose
    @SerializedName("segments")
    var segments: ArrayList<AviaReturnSegment>,
    @Expose
    @SerializedName("reason")
    var reason: String = "",
    @Expose
    @SerializedName("comment")
    var comment: String = ""
)
