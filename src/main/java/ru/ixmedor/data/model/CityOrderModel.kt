/*
 * Order record whose buyDate and fixed type of 1 let it act as an OrderBuyInterface.
 */
package ru.ixmedor.data.model

import java.util.Date
import unnamed.parseDate

data class CityOrderModel (
    var id: Long?,
    var passCount: Int?,
    var email: String?,
    var payDate: String?,
    var createdAt: String?,
    var updatedAt: String?,
    var urlPay: String?,
    var error: String?,
    var tickets: ArrayList<CityOrderTicketModel>?
): OrderBuyInterface {
    /**
     * Requires a non-null payDate, which is parsed with the pattern below.
     */
    override val buyDate: Date
        get() {
            return payDate!!.parseDate("yyyy-MM-dd HH:mm:ss")
        }

    override val type: Int
        get() {
            return 1
        }

}
