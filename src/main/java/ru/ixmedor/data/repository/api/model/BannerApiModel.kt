/*
 * Carries one banner decoded by Gson and makes it Parcelable so it can be put in a Bundle or
 * Intent; the Parcel constructor and writeToParcel must agree field for field.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BannerApiModel(
    @Expose
    @SerializedName("id")
    val id: Long,
    @Expose
    @SerializedName("image")
    val image: String,
    @Expose
    @SerializedName("redirect")
    val redirect: String,
    @Expose
    @SerializedName("utm")
    val utm: String
): Parcelable {
    /**
     * Reads in the exact order writeToParcel writes: id, image, redirect, utm. The !! throws if
     * any string comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(image)
        parcel.writeString(redirect)
        parcel.writeString(utm)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework finds it when rebuilding instances.
     */
    companion object CREATOR : Parcelable.Creator<BannerApiModel> {
        override fun createFromParcel(parcel: Parcel): BannerApiModel {
            return BannerApiModel(parcel)
        }

        override fun newArray(size: Int): Array<BannerApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
