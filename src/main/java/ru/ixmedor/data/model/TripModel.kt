package ru.ixmedor.data.model

import java.util.Date
import unnamed.parseDate

class TripModel (
    var id: Long,
    var orderId: Long,
    var num: Int,
    var isBack: Int,
    var transportType: Int,
    var carrier: String,
    var transportId: String?,
    var transportNum: String?,
    var transportName: String?,
    var transportModel: String?,
    var st1Type: Int,
    var st2Type: Int,
    var st1: String,
    var st2: String,
    var st1Name: String,
    var st2Name: String,
    var st1City: String?,
    var st2City: String?,
    var timeFrom: String,
    var timeTo: String,
    var localDeparture: String?,
    var localArrival: String?,
    var transit: Int,
    var cancelled: Int,
    var exchanged: Int,
    var createdAt: String?,
    var updatedAt: String?
) {
    /**
     * Start of the trip. Local time is used only when both local fields are set, so start and end
     * come from the same source.
     */
    val dateFrom: Date get() {
        // Время поездки является локальным в месте посадки.
        // Используем его при наличии
        if (localDeparture != null && localArrival != null) {
            return localDeparture!!.parseDate("yyyy-MM-dd HH:mm:ss")
        }
        // A lone localDeparture is ignored; both times then come from timeFrom and timeTo.
        return timeFrom.parseDate("yyyy-MM-dd HH:mm:ss")
    }

    val dateTo: Date get() {
        // Время поездки является локальным в местах
        // как посадки, так и высадки. Используем его при наличии
        if (localDeparture != null && localArrival != null) {
            // Same both-fields check as dateFrom; keep the two in step.
            return localArrival!!.parseDate("yyyy-MM-dd HH:mm:ss")
        }
        return timeTo.parseDate("yyyy-MM-dd HH:mm:ss")
    }
}
