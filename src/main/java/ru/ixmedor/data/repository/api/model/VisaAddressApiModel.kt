/*
 * Holds a visa's document number, issue place, issue date, street and city, and can travel between
 * Android components as a Parcelable. writeToParcel writes the five fields in a fixed order. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VisaAddressApiModel(
        @SerializedName("documentNumber")
        @Expose
        val documentNumber: String,
        @SerializedName("issuePlace")
        @Expose
        val issuePlace: CityRefApiModel,
        @SerializedName("issueDate")
        @Expose
        val issueDate: String,
        @SerializedName("street")
        @Expose
        val street: String,
        @SerializedName("city")
        @Expose
        val city: CityRefApiModel,
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. Each !! throws if a string or
     * city comes back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(CityRefApiModel::class.java.classLoader)!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readParcelable(CityRefApiModel::class.java.classLoader)!!
    ) {
    }

    /**
     * Both city fields are nested Parcelables written with the caller's flags. Any reordering here
     * needs the same change in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(documentNumber)
        parcel.writeParcelable(issuePlace, flags)
        parcel.writeString(issueDate)
        parcel.writeString(street)
        parcel.writeParcelable(city, flags)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the static field it uses to rebuild instances from a
     * parcel.
     */
    companion object CREATOR : Parcelable.Creator<VisaAddressApiModel> {
        override fun createFromParcel(parcel: Parcel): VisaAddressApiModel {
            return VisaAddressApiModel(parcel)
        }

        /**
         * Returns size empty slots, used when a typed array of this class is read from a parcel.
         */
        override fun newArray(size: Int): Array<VisaAddressApiModel?> {
            return arrayOfNulls(size)
        }
    }


}
