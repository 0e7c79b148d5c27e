/*
 * One ticket in a city order: number, route variant and cost.
 */
package ru.ixmedor.data.model

data class CityOrderTicketModel (
    var id: Long,
    var num: Long,
    var route: CityRouteVariantModel,
    var cost: Double
)
