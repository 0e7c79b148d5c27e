/*
 * Gson data model for one insurance policy attached to a trip ticket, with package, company,
 * amounts, timestamps and an optional product description. Every constructor field carries
 * @Expose, so Gson configured to honour only exposed fields reads and writes each of them.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InsuranceApiModel(

    @Expose
    @SerializedName("id")
    val id: Long,
    @Expose
    @SerializedName("id_trip_ticket")
    val idTripTicket: Long,
    @Expose
    @SerializedName("status")
    val status: String?,
    @Expose
    @SerializedName("package")
    val insurancePackage: String,
    @Expose
    @SerializedName("package_name")
    val insurancePackageName: String?,
    @Expose
    @SerializedName("company")
    val company: String,
    @Expose
    @SerializedName("amount")
    val amount: Double,
    @Expose
    @SerializedName("compensation")
    val compensation: Double,
    @Expose
    @SerializedName("product_description")
    val productDescription: ProductDescriptionApiModel?,
    @Expose
    @SerializedName("createdAt")
    val createdAt: String?,
    @Expose
    @SerializedName("updatedAt")
    val updatedAt: String?

) {

    var transportType: Int = 0

}
