/*
 * Station kinds, each with a Russian display name in ruName.
 */
package ru.ixmedor.data.repository.api.model

enum class STATION_TYPE(val ruName: String) {
    city("Город"),
    station("Станция"),
    samara("Адрес в Самаре")
}
