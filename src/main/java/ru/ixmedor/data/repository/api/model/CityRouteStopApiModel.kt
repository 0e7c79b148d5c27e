/*
 * Holds a named stop with coordinates and an optional KS_ID, parsed from JSON and passed between
 * Android components as a Parcelable. Because it is a data class, two stops are equal when all
 * five values match.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CityRouteStopApiModel(
    @Expose @SerializedName("id")
    val id: Long,
    @Expose @SerializedName("KS_ID")
    val ksId: Long?,
    @Expose @SerializedName("title")
    val title: String,
    @Expose @SerializedName("lat")
    val lat: Double,
    @Expose @SerializedName("lon")
    val lon: Double,
) : Parcelable {
        /**
         * ksId uses writeValue and readValue because it may be null: the value is written with a
         * type tag, so a null comes back as null. The safe cast also yields null if any other type
         * appears in its place.
         */
        constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeValue(ksId)
        parcel.writeString(title)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CityRouteStopApiModel> {
        override fun createFromParcel(parcel: Parcel): CityRouteStopApiModel {
            return CityRouteStopApiModel(parcel)
        }

        override fun newArray(size: Int): Array<CityRouteStopApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
