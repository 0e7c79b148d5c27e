/*
 * Holds one fare info text from JSON and writes it to and from an Android Parcel.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FareInfoApiModel(
        @Expose @SerializedName("text") val text: String
) : Parcelable {

    /**
     * Reads back the single string writeToParcel wrote.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
    }

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<FareInfoApiModel> {
        override fun createFromParcel(parcel: Parcel): FareInfoApiModel {
            return FareInfoApiModel(parcel)
        }

        override fun newArray(size: Int): Array<FareInfoApiModel?> {
            return arrayOfNulls(size)
        }
    }

}
