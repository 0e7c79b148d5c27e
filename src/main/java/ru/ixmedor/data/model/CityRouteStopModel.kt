/*
 * Immutable data holder for one city route stop with title and coordinates.
 */
package ru.ixmedor.data.model

data class CityRouteStopModel(val id: Long,
                              val ksId: Long?,
                              val title: String,
                              val lat: Double,
                              val lon: Double)
