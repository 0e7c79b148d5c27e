/*
 * Converts an insurance record between the API and domain models. Most fields are copied directly,
 * and productDescription is handed to a single ProductDescApiMapper that the instance holds and
 * reuses on every call.
 */
package ru.ixmedor.data.repository.api.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.InsuranceModel
import ru.ixmedor.data.repository.api.model.InsuranceApiModel

class InsuranceApiMapper: Mapper<InsuranceApiModel, InsuranceModel>()  {

    val productDescApiMapper = ProductDescApiMapper()

    /**
     * A null status becomes an empty string here, but reverseMap passes status back unchanged.
     * productDescription must be non-null in both directions, because the !! operator throws
     * NullPointerException otherwise.
     */
    override fun map(value: InsuranceApiModel): InsuranceModel {
        return InsuranceModel(
            id = value.id,
            idTripTicket = value.idTripTicket,
            status = value.status ?: "",
            insurancePackage = value.insurancePackage,
            insurancePackageName = value.insurancePackageName,
            company = value.company,
            amount = value.amount,
            compensation = value.compensation,
            productDescription = productDescApiMapper.map(value.productDescription!!),
            createdAt = value.createdAt,
            updatedAt = value.updatedAt
        )
    }

    override fun reverseMap(value: InsuranceModel): InsuranceApiModel {
        return InsuranceApiModel(
            id = value.id,
            idTripTicket = value.idTripTicket,
            status = value.status,
            insurancePackage = value.insurancePackage,
            insurancePackageName = value.insurancePackageName,
            company = value.company,
            amount = value.amount,
            compensation = value.compensation,
            productDescription = productDescApiMapper.reverseMap(value.productDescription!!),
            createdAt = value.createdAt,
            updatedAt = value.updatedAt
        )
    }
}
