/*
 * Gson maps a JSON extra order onto these properties, keeping status, payment status, time limit
 * and timestamps as raw strings.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ExtraOrderApiModel(
        @Expose @SerializedName("id") var id: Long,
        @Expose @SerializedName("id_order") var orderId: Long,
        @Expose @SerializedName("url_pay") var urlPay: String?,
        @Expose @SerializedName("min_pay_time_limit") var minPayTimeLimit: String,
        @Expose @SerializedName("status") var status: String,
        @Expose @SerializedName("payment_status") var paymentStatus: String,
        @Expose @SerializedName("created_at") var createdAt: String,
        @Expose @SerializedName("updated_at") var updatedAt: String
)
