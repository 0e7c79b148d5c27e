/*
 * Holds one message from Gson: its id, its creation time as a raw string, its text, and read and
 * incoming flags. As a data class it compares by value.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AncillaryMessageApiModel(
        @Expose @SerializedName("messageId") val messageId: Long,
        @Expose @SerializedName("created") val created: String,
        @Expose @SerializedName("text") val text: String,
        @Expose @SerializedName("isRead") val isRead: Boolean,
        @Expose @SerializedName("isIncoming") val isIncoming: Boolean
)
