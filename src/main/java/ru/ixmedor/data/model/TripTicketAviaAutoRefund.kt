/*
 * Automatic refund options for an avia ticket, each tied to its string code, from none to partial
 * refund.
 */
package ru.ixmedor.data.model

enum class TripTicketAviaAutoRefund(val value: String, byPassenger: Boolean = false, bySegment: Boolean = false) {
    NOT_POSSIBLE("refund_not_possible"),
    ONLY_FULL("only_full_refund_possible"),
    BY_PASSENGERS("only_full_or_by_passengers_refund_possible", byPassenger = true),
    BY_SEGMENTS("only_full_or_by_segments_refund_possible", bySegment = true),
    /**
     * The positional true, true sets both byPassenger and bySegment for this entry.
     */
    BY_PASSENGERS_AND_SEGMENTS("only_full_or_by_passengers_and_segments_refund_possible", true, true);
}
