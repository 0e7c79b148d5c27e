/*
 * Describes one car group decoded by Gson, with a price range, service classes and costs,
 * commission, carriers and seat count, and makes it Parcelable. Parcel stores values without keys,
 * so the Parcel constructor must read in exactly the order writeToParcel writes.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.toArrayList

data class CarGroupApiModel(
    @Expose
    @SerializedName("carType")
    val carType: String?,
    @Expose
    @SerializedName("carTypeName")
    val carTypeName: String?,
    @Expose
    @SerializedName("minPrice")
    val minPrice: Double,
    @Expose
    @SerializedName("maxPrice")
    val maxPrice: Double,
    @Expose
    @SerializedName("serviceClasses")
    val serviceClasses: ArrayList<String>?,
    @Expose
    @SerializedName("serviceCosts")
    val serviceCosts: ArrayList<Double>?,
    @Expose
    @SerializedName("commission")
    val commission: Double,
    @Expose
    @SerializedName("carriers")
    val carriers: ArrayList<String>?,
    @Expose
    @SerializedName("placeQuantity")
    val placeQuantity: Int?,
    @Expose
    @SerializedName("carServices")
    val carServices: ArrayList<String>?
): Parcelable {
    /**
     * Nullable lists come back as null because createStringArrayList and createDoubleArray return
     * null after a null write. serviceCosts travels as a primitive double array and is turned back
     * into an ArrayList with toArrayList.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.createStringArrayList(),
        parcel.createDoubleArray()?.toList()?.toArrayList(),
        parcel.readDouble(),
        parcel.createStringArrayList(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createStringArrayList()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(carType)
        parcel.writeString(carTypeName)
        parcel.writeDouble(minPrice)
        parcel.writeDouble(maxPrice)
        parcel.writeStringList(serviceClasses)
        // The Double list is written as a primitive array, and a null list writes a null array.
        parcel.writeDoubleArray(serviceCosts?.toDoubleArray())
        parcel.writeDouble(commission)
        parcel.writeStringList(carriers)
        parcel.writeValue(placeQuantity)
        parcel.writeStringList(carServices)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarGroupApiModel> {
        override fun createFromParcel(parcel: Parcel): CarGroupApiModel {
            return CarGroupApiModel(parcel)
        }

        override fun newArray(size: Int): Array<CarGroupApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
