package ru.ixmedor.data.repository.api.model

import ru.ixmedor.presentation.view.RouteType

interface StationInterface {
    fun getTypeCode(): String
    fun getTypeString(): String
    fun getStationType(): STATION_TYPE
    fun getStationCode(): String
    fun getStationName(): String
    fun getRgName(): String
    fun getRwCode(): String?
    fun getCode(routeType: RouteType, isRound: Boolean = false): String
}
