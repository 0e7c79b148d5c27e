/*
 * Maps a city route variant both ways. It copies routeList, transportType, krIds and cost directly
 * and converts the stops list through CityRouteStopApiMapper, then toArrayList.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.CityRouteVariantModel
import ru.ixmedor.data.repository.api.model.CityRouteVariantApiModel
import unnamed.toArrayList

class CityRouteVariantApiMapper : Mapper<CityRouteVariantApiModel, CityRouteVariantModel>() {
    /**
     * The stops list goes to the stop mapper with no null fallback, so this method relies on the
     * list being present, unlike the order mapper's handling of tickets.
     */
    override fun map(value: CityRouteVariantApiModel): CityRouteVariantModel {
        return CityRouteVariantModel(
            routeList = value.routeList,
            transportType = value.transportType,
            krIds = value.krIds,
            stops = CityRouteStopApiMapper().map(value.stops).toArrayList(),
            cost = value.cost
        )
    }

    override fun reverseMap(value: CityRouteVariantModel): CityRouteVariantApiModel {
        return CityRouteVariantApiModel(
            routeList = value.routeList,
            transportType = value.transportType,
            krIds = value.krIds,
            stops = CityRouteStopApiMapper().reverseMap(value.stops).toArrayList(),
            cost = value.cost
        )
    }
}
