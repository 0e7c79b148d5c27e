/*
 * Describes the client device to the server: its key, brand, push token and timestamps, plus
 * device, OS type, OS version and app version. Those last four default to values read from
 * ClientInfoObject when an instance is built, so a caller normally supplies only keyClient, brand
 * or pushToken.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.ixmedor.ClientInfoObject

/**
 * brand and pushToken are var so they can change after construction, while the other fields stay
 * fixed. With all defaults present, Gson deserialisation also picks up the ClientInfoObject values
 * for absent keys.
 */
data class UserClientApiModel(

        @SerializedName("key_client")
        @Expose
        val keyClient: String? = null,

        @SerializedName("brand")
        @Expose
        var brand: String? = null,

        @SerializedName("device")
        @Expose
        val device: String? = ClientInfoObject.device,

        @SerializedName("os_type")
        @Expose
        val osType: String? = ClientInfoObject.osType,

        @SerializedName("os_version")
        @Expose
        val osVersion: String? = ClientInfoObject.osVersion,

        @SerializedName("app_version")
        @Expose
        val appVersion: String? = ClientInfoObject.appVersion,

        @SerializedName("push_token")
        @Expose
        var pushToken: String? = null,

        @SerializedName("created_at")
        @Expose
        val createdAt: String? = null,

        @SerializedName("updated_at")
        @Expose
        val updatedAt: String? = null

)
