/*
 * Request body for an automatic exchange: ticket ids, the segments to exchange into and a service
 * class, sent under snake_case keys.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AviaAutoExchangeRequestApiModel(
    @Expose
    @SerializedName("trip_ticket_avia_ids")
    var tripTicketAviaIds: ArrayList<Long>,

    @Expose
    @SerializedName("segments")
    var segments: ArrayList<AviaAutoExchangeSegmentApiModel>,

    @Expose
    @SerializedName("service_class")
    var serviceClass: String,

    @Expose
    @SerializedName("exchange_offer_id")
    var exchangeOfferId: String? = null
)
