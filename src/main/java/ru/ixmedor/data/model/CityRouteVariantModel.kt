/*
 * Mutable holder for one route variant: route names, stops, transport type and cost.
 */
package ru.ixmedor.data.model

class CityRouteVariantModel(
    var routeList: ArrayList<String>,
    var transportType: Int,
    var krIds: ArrayList<Long>?,
    var stops: ArrayList<CityRouteStopModel>,
    var cost: Double
)
