package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.DescriptionUrlModel
import ru.ixmedor.data.repository.api.model.DescriptionUrlApiModel

class DescUrlApiMapper : Mapper<DescriptionUrlApiModel, DescriptionUrlModel>(){
    /**
     * The API model has no insuranceId, so map sets it to 0L and reverseMap drops it. A round trip
     * loses the value.
     */
    override fun map(value: DescriptionUrlApiModel): DescriptionUrlModel {
        return DescriptionUrlModel(
            insuranceId = 0L,
            description = value.description,
            url = value.url
        )
    }

    override fun reverseMap(value: DescriptionUrlModel): DescriptionUrlApiModel {
        return DescriptionUrlApiModel(
            description = value.description,
            url = value.url
        )
    }
}
