/*
 * Describes an insurance policy tied to a trip ticket and carries it between Android components as
 * a Parcelable. The secondary constructor reads fields in exactly the order writeToParcel writes
 * them, with the nested ProductDescriptionModel written and read as its own Parcelable.
 */
package ru.ixmedor.data.model

import android.os.Parcel
import android.os.Parcelable

data class InsuranceModel(
    val id: Long,
    val idTripTicket: Long,
    val status: String,
    val insurancePackage: String,
    val insurancePackageName: String?,
    val company: String,
    val amount: Double,
    val compensation: Double,
    val productDescription: ProductDescriptionModel?,
    val createdAt: String?,
    val updatedAt: String?
) : Parcelable {

    /**
     * Declared outside the primary constructor, so it is left out of equals, hashCode, copy and
     * the parcel, and is 0 again after unparceling.
     */
    var transportType = 0

    /**
     * Falls back to a fixed Russian label when no package name was supplied.
     */
    val packageName
        get() = insurancePackageName ?: "Страховой продукт"

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readParcelable<ProductDescriptionModel>(ProductDescriptionModel::class.java.classLoader),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Nullable fields go through writeString and writeParcelable, which accept null, so the reader
     * must use the matching nullable reads at the same positions.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(idTripTicket)
        parcel.writeString(status)
        parcel.writeString(insurancePackage)
        parcel.writeString(insurancePackageName)
        parcel.writeString(company)
        parcel.writeDouble(amount)
        parcel.writeDouble(compensation)
        parcel.writeParcelable(productDescription, flags)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InsuranceModel> {
        override fun createFromParcel(parcel: Parcel): InsuranceModel {
            return InsuranceModel(parcel)
        }

        override fun newArray(size: Int): Array<InsuranceModel?> {
            return arrayOfNulls(size)
        }
    }
}
