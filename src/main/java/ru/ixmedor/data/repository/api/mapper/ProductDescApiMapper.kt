/*
 * Converts an insurance product description, together with its list of description links, between
 * the API model and the data model.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.ProductDescriptionModel
import ru.ixmedor.data.repository.api.model.ProductDescriptionApiModel

class ProductDescApiMapper : Mapper<ProductDescriptionApiModel, ProductDescriptionModel>() {

    val descUrlApiMapper = DescUrlApiMapper()

    /**
     * The API model has no source for insuranceId, so it is fixed at 0 for every converted
     * description. descriptionUrls is handed to the link mapper without a null fallback.
     */
    override fun map(value: ProductDescriptionApiModel): ProductDescriptionModel {
        return ProductDescriptionModel(
            insuranceId = 0L,
            insuranceSupplier = value.insuranceSupplier,
            descriptionUrls = descUrlApiMapper.map(value.descriptionUrls)
        )
    }

    /**
     * insuranceId is dropped in this direction. A null descriptionUrls in the model is sent as an
     * empty list.
     */
    override fun reverseMap(value: ProductDescriptionModel): ProductDescriptionApiModel {
        return ProductDescriptionApiModel(
            insuranceSupplier = value.insuranceSupplier,
            descriptionUrls = descUrlApiMapper.reverseMap(value.descriptionUrls ?: emptyList())
        )
    }
}
