/*
 * Copies the five fields of a city route stop, id, ksId, title, lat and lon, between the API and
 * domain models in both directions. There are no defaults or conversions, so a round trip gives
 * back equal field values.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.CityRouteStopModel
import ru.ixmedor.data.repository.api.model.CityRouteStopApiModel

class CityRouteStopApiMapper : Mapper<CityRouteStopApiModel, CityRouteStopModel>() {
    override fun map(value: CityRouteStopApiModel): CityRouteStopModel {
        return CityRouteStopModel(
            id = value.id,
            ksId = value.ksId,
            title = value.title,
            lat = value.lat,
            lon = value.lon
        )
    }

    override fun reverseMap(value: CityRouteStopModel): CityRouteStopApiModel {
        return CityRouteStopApiModel(
            id = value.id,
            ksId = value.ksId,
            title = value.title,
            lat = value.lat,
            lon = value.lon
        )
    }
}
