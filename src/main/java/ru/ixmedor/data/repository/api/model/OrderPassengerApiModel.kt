/*
 * Gson model of one passenger on an order, as read from or sent to the API. Each property is bound
 * to a snake_case JSON key by @SerializedName, and every field is @Expose, so all of them
 * serialize even when Gson is set to skip fields without that mark.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The "" defaults for email and phone apply only when Kotlin code calls the constructor. Gson
 * fills the fields by reflection, so a missing key can leave null even in non-null String fields.
 */
data class OrderPassengerApiModel(
    @Expose
    @SerializedName("id")
    var id: Long,

    @Expose
    @SerializedName("id_order")
    var orderId: Long,

    @Expose
    @SerializedName("firstname")
    var firstname: String,

    @Expose
    @SerializedName("middlename")
    var middlename: String,

    @Expose
    @SerializedName("lastname")
    var lastname: String,

    @Expose
    @SerializedName("birthday")
    var birthday: String,

    @Expose
    @SerializedName("sex")
    var sex: Int,

    @Expose
    @SerializedName("document_type_text")
    var documentTypeText: String,

    @Expose
    @SerializedName("document_num")
    var documentNum : String,

    @Expose
    @SerializedName("document_valid_till")
    var documentValidTill : String?,

    @Expose
    @SerializedName("email")
    var email : String? = "",

    @Expose
    @SerializedName("phone")
    var phone : String? = ""
)
