/*
 * Two place kinds, each holding a string code, "stop" or "address".
 */
package ru.ixmedor.data.repository.api.model

enum class PLACE_TYPE(val type : String) {
    STOP ("stop"),
    ADDRESS("address")

}
