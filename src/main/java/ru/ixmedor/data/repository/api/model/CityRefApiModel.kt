/*
 * Holds one city reference record read from JSON under capitalised keys and lets it pass between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order: four longs, then five strings, then one long. CREATOR rebuilds instances through
 * that constructor, so a field added on one side must be added at the same position on the other.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CityRefApiModel(
    @Expose @SerializedName("id")
    var id: Long,
    @Expose @SerializedName("CityId")
    var cityId: Long,
    @Expose @SerializedName("CountryId")
    var countryId: Long,
    @Expose @SerializedName("RegionId")
    var regionId: Long,
    @Expose @SerializedName("SysCode")
    var sysCode: String,
    @Expose @SerializedName("ExpressCode")
    var expressCode: String,
    @Expose @SerializedName("Code")
    var code: String,
    @Expose @SerializedName("NameRu")
    var nameRu: String,
    @Expose @SerializedName("NameEn")
    var nameEn: String,
    @Expose @SerializedName("PopularityIndex")
    var popularityIndex: Long,
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and reordering either side
     * shifts every later value. The !! throws if a string arrives as null, which cannot happen
     * while the string properties stay non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(cityId)
        parcel.writeLong(countryId)
        parcel.writeLong(regionId)
        parcel.writeString(sysCode)
        parcel.writeString(expressCode)
        parcel.writeString(code)
        parcel.writeString(nameRu)
        parcel.writeString(nameEn)
        parcel.writeLong(popularityIndex)
    }

    /**
     * Zero means the parcel contains no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CityRefApiModel> {
        override fun createFromParcel(parcel: Parcel): CityRefApiModel {
            return CityRefApiModel(parcel)
        }

        override fun newArray(size: Int): Array<CityRefApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
