/*
 * Holds one route variant as read from JSON: the transport's id, number, name and optional model,
 * two date strings, two stations each with code, name and city, a duration string and a nested
 * airline object. Every key matches its property name.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection and does not check Kotlin nullability, so a key missing
 * from the response can leave a non-null property holding null; only transportModel is declared
 * nullable.
 */
data class AutoExchangeVariantRouteApiModel(
    @SerializedName("transportId") @Expose
    val transportId: String,
    @SerializedName("transportNum") @Expose
    val transportNum: String,
    @SerializedName("transportName") @Expose
    val transportName: String,
    @SerializedName("transportModel") @Expose
    val transportModel: String?,
    @SerializedName("dateFrom") @Expose
    val dateFrom: String,
    @SerializedName("dateTo") @Expose
    val dateTo: String,
    @SerializedName("st1Code") @Expose
    val st1Code: String,
    @SerializedName("st2Code") @Expose
    val st2Code: String,
    @SerializedName("st1Name") @Expose
    val st1Name: String,
    @SerializedName("st2Name") @Expose
    val st2Name: String,
    @SerializedName("st1City") @Expose
    val st1City: String,
    @SerializedName("st2City") @Expose
    val st2City: String,
    @SerializedName("duration") @Expose
    val duration: String,
    @SerializedName("airline") @Expose
    val airline: AirLineApiModel
)
