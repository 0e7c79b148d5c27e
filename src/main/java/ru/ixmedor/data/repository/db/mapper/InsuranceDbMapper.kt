/*
 * Converts insurance records between the Realm model and InsuranceModel. Every field is copied
 * unchanged except the product description, which goes through the nested mapper.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.InsuranceModel
import ru.ixmedor.data.repository.db.model.InsuranceDbModel

class InsuranceDbMapper : Mapper<InsuranceDbModel, InsuranceModel>() {
    /**
     * A single ProductDescDbMapper is created per InsuranceDbMapper and reused by both directions.
     */
    val productDescDbMapper = ProductDescDbMapper()
    /**
     * productDescription is force-unwrapped, so a stored insurance without one throws
     * NullPointerException.
     */
    override fun map(value: InsuranceDbModel): InsuranceModel = InsuranceModel(value.id,
            value.idTripTicket,
            value.status,
            value.insurancePackage,
            value.insurancePackageName,
            value.company,
            value.amount,
            value.compensation,
            productDescDbMapper.map(value.productDescription!!),
            value.createdAt,
            value.updatedAt)

    /**
     * A domain insurance with a null productDescription throws here too, so both sides must always
     * carry one.
     */
    override fun reverseMap(value: InsuranceModel): InsuranceDbModel = InsuranceDbModel(value.id,
            value.idTripTicket,
            value.status,
            value.insurancePackage,
            value.insurancePackageName,
            value.company,
            value.amount,
            value.compensation, productDescDbMapper.reverseMap(value.productDescription!!),
            value.createdAt,
            value.updatedAt)

}
