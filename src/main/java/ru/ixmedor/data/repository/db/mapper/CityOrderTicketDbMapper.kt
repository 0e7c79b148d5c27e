/*
 * Maps a city order ticket and its nested route through CityRouteVariantDbMapper, in both
 * directions.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.CityOrderTicketModel
import ru.ixmedor.data.repository.db.model.CityOrderTicketDbModel

class CityOrderTicketDbMapper : Mapper<CityOrderTicketDbModel, CityOrderTicketModel>() {
    /**
     * route is force-unwrapped, so a stored ticket without a route throws NullPointerException.
     */
    override fun map(value: CityOrderTicketDbModel): CityOrderTicketModel =
            CityOrderTicketModel(value.id,
            value.num,
            CityRouteVariantDbMapper().map(value.route!!),
            value.cost)

    override fun reverseMap(value: CityOrderTicketModel): CityOrderTicketDbModel =
            CityOrderTicketDbModel(value.id,
            value.num,
            CityRouteVariantDbMapper().reverseMap(value.route),
            value.cost)
}
