/*
 * Carries a barcode's id, type code and image bytes between Android components by writing them to
 * and reading them from a Parcel.
 */
package ru.ixmedor.data.model

import android.os.Parcel
import android.os.Parcelable

class BarcodeModel(var id: Long, var type: Int, var image: ByteArray) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them: long, int, then byte array.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.createByteArray()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(type)
        parcel.writeByteArray(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BarcodeModel> {
        override fun createFromParcel(parcel: Parcel): BarcodeModel {
            return BarcodeModel(parcel)
        }

        override fun newArray(size: Int): Array<BarcodeModel?> {
            return arrayOfNulls(size)
        }
    }
}
