/*
 * Copies id, type and image field-for-field between the Realm barcode model and BarcodeModel, in
 * both directions, with no defaults or conversion.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.BarcodeModel
import ru.ixmedor.data.repository.db.model.BarcodeDbModel

class BarcodeDbMapper : Mapper<BarcodeDbModel, BarcodeModel>() {
    override fun map(value: BarcodeDbModel): BarcodeModel = BarcodeModel(value.id,
            value.type,
            value.image)

    override fun reverseMap(value: BarcodeModel): BarcodeDbModel =
            BarcodeDbModel(value.id,
                    value.type,
                    value.image)
}
