/*
 * Gson model of one traveller's personal and document data, bound to camelCase JSON keys. Unlike
 * the order passenger model, it has no id or order id. It also carries a country, transliterated
 * name fields and a transitDocument integer.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only email and phone are var, so they can be changed after creation. docValidTill and ett are
 * the only nullable fields and default to null when built in Kotlin; a non-null String left out of
 * the JSON can still end up null under Gson.
 */
data class PeopleApiModel(

    @Expose
    @SerializedName("firstName")
    val firstName: String,
    @Expose
    @SerializedName("middleName")
    val middleName: String,
    @Expose
    @SerializedName("lastName")
    val lastName: String,
    @Expose
    @SerializedName("birthday")
    val birthday: String,
    @Expose
    @SerializedName("country")
    val country : String,
    @Expose
    @SerializedName("docTypeText")
    val docTypeText : String,
    @Expose
    @SerializedName("docNumber")
    val docNumber : String,
    @Expose
    @SerializedName("docValidTill")
    val docValidTill : String? = null,
    @Expose
    @SerializedName("ett")
    val ett : String? = null,
    @Expose
    @SerializedName("sex")
    val sex: Int,
    @Expose
    @SerializedName("transitDocument")
    val transitDocument: Int,
    @Expose
    @SerializedName("email")
    var email : String,
    @Expose
    @SerializedName("phone")
    var phone : String,
    @Expose
    @SerializedName("firstNameTranslit")
    val firstNameTranslit: String,
    @Expose
    @SerializedName("middleNameTranslit")
    val middleNameTranslit: String,
    @Expose
    @SerializedName("lastNameTranslit")
    val lastNameTranslit: String
)
