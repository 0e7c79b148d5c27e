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
     * Throws if payDate is null, so call it only when a pay date is set.
     */
    override fun getBuyDate(): Date {
        return parseDate(payDate!!, "yyyy-MM-dd HH:mm:SS")
    }

    /**
     * Always 1 for every CityOrderModel.
     */
    override fun getType(): Int {
        return 1
    }

}
