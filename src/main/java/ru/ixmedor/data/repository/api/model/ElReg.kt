/*
 * Pairs each of five constants with the string kept in type.
 */
package ru.ixmedor.data.repository.api.model

enum class ElReg(val type: String) {
	basic("basic"),
	timeExpire("time_expire"),
	voucherIsSued("voucher_issued"),
	hide("hide"),
	pendingCancel("pending_cancel")
}
