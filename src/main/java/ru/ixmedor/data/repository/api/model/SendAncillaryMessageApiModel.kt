package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of a new message about a ticket or an avia service.
 */
class SendAncillaryMessageApiModel(
    @Expose @SerializedName("text")
    val text: String
)
