/*
 * Reason for a request; `value` holds each constant's string form.
 */
package ru.ixmedor.data.repository.api.model

enum class RequestReason(val value: String) {
    VOLUNTARY("Voluntary"), FORCED("Forced")
}
