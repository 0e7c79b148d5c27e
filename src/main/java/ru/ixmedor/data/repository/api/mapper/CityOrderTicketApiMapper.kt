/*
 * Maps a single city-order ticket both ways, copying id, num and cost and passing the route
 * through a new CityRouteVariantApiMapper.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.CityOrderTicketModel
import ru.ixmedor.data.repository.api.model.CityOrderTicketApiModel

class CityOrderTicketApiMapper: Mapper<CityOrderTicketApiModel, CityOrderTicketModel>() {
    /**
     * The route goes straight to the variant mapper with no null fallback, unlike the ticket list
     * one level up.
     */
    override fun map(value: CityOrderTicketApiModel): CityOrderTicketModel {
        return CityOrderTicketModel(
            id = value.id,
            num = value.num,
            route = CityRouteVariantApiMapper().map(value.route),
            cost = value.cost
        )
    }

    override fun reverseMap(value: CityOrderTicketModel): CityOrderTicketApiModel {
        return CityOrderTicketApiModel(
            id = value.id,
            num = value.num,
            route = CityRouteVariantApiMapper().reverseMap(value.route),
            cost = value.cost
        )
    }
}
