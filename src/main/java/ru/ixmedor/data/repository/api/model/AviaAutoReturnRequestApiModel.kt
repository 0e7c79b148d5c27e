/*
 * Request body for an automatic return, carrying only ticket ids under the trip_ticket_avia_ids
 * key.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AviaAutoReturnRequestApiModel(
    @Expose
    @SerializedName("trip_ticket_avia_ids")
    var tripTicketAviaIds: ArrayList<Long>
)
