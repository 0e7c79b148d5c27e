/*
 * Describes the JSON shape of an order so Gson can map a response into one object: scalar order
 * fields, lists of related records each under its own JSON key, and error fields carried in the
 * same payload.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OrderApiModel(
    @SerializedName("id")
    @Expose
    var id: Long?,
    @SerializedName("trip_date")
    @Expose
    var tripDate: String?,
    @SerializedName("city_pass_count")
    @Expose
    var cityPassCount: Int?,
    @SerializedName("card_hash")
    @Expose
    var cardHash: String?,
    @SerializedName("card_pan")
    @Expose
    var cardPan: String?,
    @SerializedName("is_round")
    @Expose
    var isRound: Int?,
    @SerializedName("url_pay")
    @Expose
    var urlPay: String? = null,
    @SerializedName("is_need_visa")
    @Expose
    var isNeedVisa: Int?,
    @SerializedName("is_need_location_address")
    @Expose
    var isNeedLocationAddress: Int?,
    @SerializedName("email")
    @Expose
    var email: String?,
    @SerializedName("created_at")
    @Expose
    var createdAt: String?,
    @SerializedName("trip")
    @Expose
    var trips: List<TripApiModel>?,
    @SerializedName("passenger")
    @Expose
    var passengers: List<OrderPassengerApiModel>?,
    @SerializedName("trip_ticket")
    @Expose
    var tripTickets: List<TripTicketApiModel>?,
    @SerializedName("insurance")
    @Expose
    var insurance: List<InsuranceApiModel>?,
    @SerializedName("tickets")
    @Expose
    var cityTickets: List<CityOrderTicketApiModel>?,
    @SerializedName("trip_avia")
    @Expose
    var tripsAvia: List<TripAviaApiModel>?,
    @SerializedName("trip_ticket_avia")
    @Expose
    var tripTicketsAvia: List<TripTicketAviaApiModel>?,
    @SerializedName("trip_passenger_service_avia")
    @Expose
    var tripPassengerServiceAvia: List<TripPassengerServiceAviaApiModel>?,
    @SerializedName("service_avia")
    @Expose
    var serviceAvia: List<ServiceAviaApiModel>?,
    @SerializedName("extra_order")
    @Expose
    var extraOrders: List<ExtraOrderApiModel>?,
    @SerializedName("extra_order_item")
    @Expose
    var extraOrderItems: List<ExtraOrderItemApiModel>?,
    @SerializedName("errorMess")
    @Expose
    var errorMess: String? = null,
    @SerializedName("processCode")
    @Expose
    var processCode: Int? = null,
)
