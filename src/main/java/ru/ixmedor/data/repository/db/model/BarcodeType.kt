/*
 * Barcode kinds, with the integer codes stored in BarcodeDbModel.type.
 */
package ru.ixmedor.data.repository.db.model

enum class BarcodeType constructor(val type: Int) {
    BASIC(0), AVIA(1)
}
