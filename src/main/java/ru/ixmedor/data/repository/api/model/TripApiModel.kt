/*
 * Holds one trip record as Gson maps it from the server's JSON, with each property bound to the
 * snake_case key named in its SerializedName annotation. Values arrive unconverted: times and
 * dates stay strings, and flag-like fields such as isBack, transit, cancelled and exchanged stay
 * integers.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these properties by reflection rather than through this constructor, so a key missing
 * from the JSON leaves a non-null String such as carrier or st1 holding null and an Int holding 0.
 * As a data class, two instances are equal only when all 27 properties match.
 */
data class TripApiModel (
    @SerializedName("id") @Expose var id: Long,
    @SerializedName("id_order") @Expose var orderId: Long,
    @SerializedName("num") @Expose var num: Int,
    @SerializedName("is_back") @Expose var isBack: Int,
    @SerializedName("transport_type") @Expose var transportType: Int,
    @SerializedName("carrier") @Expose var carrier: String,
    @SerializedName("transport_id") @Expose var transportId: String?,
    @SerializedName("transport_num") @Expose var transportNum: String?,
    @SerializedName("transport_name") @Expose var transportName: String?,
    @SerializedName("transport_model") @Expose var transportModel: String?,
    @SerializedName("st1_type") @Expose var st1Type: Int,
    @SerializedName("st2_type") @Expose var st2Type: Int,
    @SerializedName("st1") @Expose var st1: String,
    @SerializedName("st2") @Expose var st2: String,
    @SerializedName("st1_name") @Expose var st1Name: String,
    @SerializedName("st2_name") @Expose var st2Name: String,
    @SerializedName("st1_city") @Expose var st1City: String?,
    @SerializedName("st2_city") @Expose var st2City: String?,
    @SerializedName("time_from") @Expose var timeFrom: String,
    @SerializedName("time_to") @Expose var timeTo: String,
    @SerializedName("local_departure") @Expose var localDeparture: String?,
    @SerializedName("local_arrival") @Expose var localArrival: String?,
    @SerializedName("transit") @Expose var transit: Int,
    @SerializedName("cancelled") @Expose var cancelled: Int,
    @SerializedName("exchanged") @Expose var exchanged: Int,
    @SerializedName("created_at") @Expose var createdAt: String?,
    @SerializedName("updated_at") @Expose var updatedAt: String?
)
