/*
 * Processing states of an avia ticket, each tied to its string code.
 */
package ru.ixmedor.data.model

enum class TripTicketAviaStatus(val value: String) {
    BASIC("basic"),
    PROCESS_RETURN("process_return"),
    PROCESS_EXCHANGE("process_exchange"),
    NEED_PAYMENT("need_payment");
}
