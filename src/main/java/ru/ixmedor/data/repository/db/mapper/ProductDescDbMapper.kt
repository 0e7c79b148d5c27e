/*
 * Converts a product description and its list of description URLs between the record and the
 * model. The list is handled by a DescUrlDbMapper that lives as long as this mapper, and in map a
 * null URL list becomes an empty list.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.ProductDescriptionModel
import ru.ixmedor.data.repository.db.model.ProductDescriptionDbModel
import unnamed.toRealmList

class ProductDescDbMapper : Mapper<ProductDescriptionDbModel, ProductDescriptionModel>() {

    val descUrlDbMapper = DescUrlDbMapper()

    override fun map(value: ProductDescriptionDbModel) = ProductDescriptionModel(
        insuranceId = value.insuranceId,
        insuranceSupplier = value.insuranceSupplier,
        descriptionUrls = descUrlDbMapper.map(value.descriptionUrls.orEmpty())
    )

    /**
     * A null insuranceId is stored as 0 and a null descriptionUrls as an empty list, wrapped by
     * toRealmList. After a round trip they come back as 0 and as an empty list.
     */
    override fun reverseMap(
        value: ProductDescriptionModel
    ) = ProductDescriptionDbModel(
        insuranceId = value.insuranceId ?: 0,
        insuranceSupplier = value.insuranceSupplier,
        descriptionUrls = descUrlDbMapper.reverseMap(
            value.descriptionUrls.orEmpty()
        ).toRealmList()
    )
}
