/*
 * Holds one vehicle shown on a map, as decoded by Gson. Each constructor property is bound by
 * @SerializedName to the JSON key of the same name, and @Expose keeps it in Gson setups that only
 * include exposed fields.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields reflectively, so a key absent from the JSON leaves a String as null and
 * a number as 0, despite the non-null types.
 */
class MapTransportApiModel(
    @Expose
    @SerializedName("type")
    val type: String,
    @Expose
    @SerializedName("number")
    val number: String,
    @Expose
    @SerializedName("KR_ID")
    val KR_ID: Long,
    @Expose
    @SerializedName("hullNo")
    val hullNo: String,
    @Expose
    @SerializedName("stateNumber")
    val stateNumber: String,
    @Expose
    @SerializedName("modelTitle")
    val modelTitle: String,
    @Expose
    @SerializedName("forInvalid")
    val forInvalid: String,
    @Expose
    @SerializedName("nextStopId")
    val nextStopId: Long,
    @Expose
    @SerializedName("latitude")
    val latitude: Double,
    @Expose
    @SerializedName("longitude")
    val longitude: Double,
    @Expose
    @SerializedName("direction")
    val direction: Double
)
