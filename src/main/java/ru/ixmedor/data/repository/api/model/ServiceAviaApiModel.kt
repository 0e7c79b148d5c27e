/*
 * Read-only Gson model of one avia order service. It carries ids linking it to a related service
 * and order items, a status, return and exchange values as integers, a service type, code and
 * name, and a cost with its commission as doubles.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServiceAviaApiModel(
    @Expose
    @SerializedName("id")
    val id: Long,
    @Expose
    @SerializedName("status")
    val status: String,
    @Expose
    @SerializedName("id_relation_service")
    val idRelationService: Long,
    @Expose
    @SerializedName("return_order_item_id")
    val returnOrderItemId: String?,
    @Expose
    @SerializedName("returned")
    val returned: Int,
    @Expose
    @SerializedName("exchanged")
    val exchanged: Int,
    @Expose
    @SerializedName("order_item_id")
    val orderItemId: String?,
    @Expose
    @SerializedName("service_type")
    val serviceType: String,
    @Expose
    @SerializedName("code")
    val code: String,
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("cost")
    val cost: Double,
    @Expose
    @SerializedName("commission")
    val commission: Double
)
