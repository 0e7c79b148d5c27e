/*
 * Holds one avia ticket with its cost, status, refund and exchange flags and air parameters,
 * keeping the blank identifiers in one comma-separated string.
 */
package ru.ixmedor.data.model

import ru.ixmedor.data.repository.api.model.AirOrderParamsRemarkApiModel

class TripTicketAviaModel (
    var id: Long,
    var ticketCode: Long,
    var blankIds: String,
    var orderCustomerId: Long,
    var routePartId: String,
    var category: String,
    var ticketTypeText: String,
    var reservationNumber: String?,
    var cost: Double,
    var commission: Double,
    var status: String,
    var returned: Int,
    var exchanged: Int,
    var insurance: ArrayList<Long> = arrayListOf(),
    var canReturn: Int,
    var canExchange: Int,
    var autoRefund: String,
    var autoExchange: String,
    var airParams: AirOrderParamsRemarkApiModel = AirOrderParamsRemarkApiModel(id.toString())
) {
    /**
     * Splits the stored string on commas, so "12,34" gives ["12", "34"].
     */
    fun getBlankIdsList(): List<String> {
        return blankIds.split(",")
    }
}
