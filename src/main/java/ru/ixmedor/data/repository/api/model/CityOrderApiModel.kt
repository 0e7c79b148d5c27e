/*
 * Holds an order for city transport as the API returns it, mapped by Gson from snake_case JSON
 * keys. Every field is declared nullable, so callers must handle absent keys, for instance a
 * response that carries only error.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Dates stay as raw strings with no parsing here, and each entry in tickets carries its own route
 * and cost.
 */
data class CityOrderApiModel(
        @Expose
        @SerializedName("id")
        var id: Long?,

        @Expose
        @SerializedName("pass_count")
        var passCount: Int?,

        @Expose
        @SerializedName("email")
        var email: String?,

        @Expose
        @SerializedName("pay_date")
        var payDate: String?,

        @Expose
        @SerializedName("created_at")
        var createdAt: String?, //	Дата создания заказа
        @Expose
        @SerializedName("updated_at")
        var updatedAt: String?, //	Дата обновления
        @Expose
        @SerializedName("url_pay")
        var urlPay: String?,

        @Expose
        @SerializedName("error")
        var error: String?,

        @Expose
        @SerializedName("tickets")
        var tickets: ArrayList<CityOrderTicketApiModel>?
)
