package ru.ixmedor.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable record of an insurance product's supplier and description links, passed between
 * components. writeToParcel and the Parcel constructor move the three fields in the same order.
 */
class ProductDescriptionModel(
    val insuranceId: Long?,
    val insuranceSupplier: String,
    val descriptionUrls: List<DescriptionUrlModel>?
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.createTypedArrayList(DescriptionUrlModel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null insuranceId is written as 0, and readLong returns 0, so after a round trip the id
        // is 0 and not null.
        parcel.writeLong(insuranceId ?: 0)
        parcel.writeString(insuranceSupplier)
        // writeTypedList marks a null list, and createTypedArrayList then reads it back as null.
        parcel.writeTypedList(descriptionUrls)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductDescriptionModel> {
        override fun createFromParcel(parcel: Parcel): ProductDescriptionModel {
            return ProductDescriptionModel(parcel)
        }

        override fun newArray(size: Int): Array<ProductDescriptionModel?> {
            return arrayOfNulls(size)
        }
    }
}
