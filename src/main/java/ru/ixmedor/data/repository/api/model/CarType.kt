/*
 * Car classes with Russian labels; safeValueOf matches constant names exactly and falls back to
 * Unknown instead of returning null or throwing.
 */
package ru.ixmedor.data.repository.api.model

enum class CarType(val type: String) {
    Unknown(""),
    Shared("Общий"),
    Soft("Люкс"),
    Luxury("СВ"),
    Compartment("Купе"),
    ReservedSeat("Плацкарт"),
    Sedentary("Сидячий"),
    Baggage("Багажный"),
    ;

    companion object {
        fun safeValueOf(value: String): CarType {
            return values().find { it.name == value } ?: Unknown
        }
    }
}
