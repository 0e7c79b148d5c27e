/*
 * Holds one notification record decoded by Gson, with mutable properties. Snake_case keys map to
 * camelCase names, such as "id_client" to clientId.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson types the values of param itself: JSON numbers arrive as Double and nested objects arrive
 * as maps.
 */
class NotificationApiModel(
    @Expose
    @SerializedName("id")
    var id: Long,

    @Expose
    @SerializedName("id_client")
    var clientId: Long,

    @Expose
    @SerializedName("type")
    var type: Int,

    @Expose
    @SerializedName("title")
    var title: String,

    @Expose
    @SerializedName("text")
    var text: String,

    @Expose
    @SerializedName("param")
    var param: Map<String, Any>,

    @Expose
    @SerializedName("send")
    var send: Int,

    @Expose
    @SerializedName("created_at")
    var createdAt: String
)
