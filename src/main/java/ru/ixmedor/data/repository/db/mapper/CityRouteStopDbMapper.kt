/*
 * Copies a route stop's id, ksId, title and coordinates between the Realm and domain models.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.CityRouteStopModel
import ru.ixmedor.data.repository.db.model.CityRouteStopDbModel

class CityRouteStopDbMapper : Mapper<CityRouteStopDbModel, CityRouteStopModel>() {
    override fun map(value: CityRouteStopDbModel): CityRouteStopModel =
            CityRouteStopModel(value.id,
            value.ksId,
            value.title,
            value.lat,
            value.lon)

    /**
     * A null ksId is stored as 0, so reading it back gives 0, not null.
     */
    override fun reverseMap(value: CityRouteStopModel): CityRouteStopDbModel =
            CityRouteStopDbModel(value.id,
                    value.ksId ?: 0,
                    value.title,
                    value.lat,
                    value.lon)
}
