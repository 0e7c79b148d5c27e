/*
 * Copies insuranceId, description and url between the Realm and domain description models.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.DescriptionUrlModel
import ru.ixmedor.data.repository.db.model.DescriptionUrlDbModel

class DescUrlDbMapper : Mapper<DescriptionUrlDbModel, DescriptionUrlModel>() {
    override fun map(value: DescriptionUrlDbModel): DescriptionUrlModel =
            DescriptionUrlModel(value.insuranceId,
            value.description,
            value.url)

    /**
     * A null insuranceId is stored as 0.
     */
    override fun reverseMap(value: DescriptionUrlModel): DescriptionUrlDbModel = DescriptionUrlDbModel(value.insuranceId ?: 0,
            value.description,
            value.url)

}
