/*
 * Lists the five route sort orders, each pairing a Russian display phrase (nameRuBy) with an
 * eventPostfix token.
 */
package ru.ixmedor.presentation.view

enum class SortRoutesType(val nameRuBy: String, val eventPostfix: String) {
    COST("стоимости", "cost"), TRANSPORT_TYPE("типу транспорта", "transport_type"), TIME_FROM("времени отправления", "time_from"),
    TIME_TO("времени прибытия", "time_to"), TRANSFER_COUNT("количеству пересадок", "transfer_count")
}
