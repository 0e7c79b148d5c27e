/*
 * Gives railway stations and stops one shared set of accessors. getCode picks a code by route
 * type, and isRound defaults to false.
 */
package ru.ixmedor.data.repository.api.model

import ru.ixmedor.presentation.view.RouteType

interface StationInterface {
    val typeCode: String
    val typeString: String
    val stationType: STATION_TYPE
    val stationCode: String
    val stationName: String
    val rgName: String
    val rwCode: String?
    fun getCode(routeType: RouteType, isRound: Boolean = false): String
}
