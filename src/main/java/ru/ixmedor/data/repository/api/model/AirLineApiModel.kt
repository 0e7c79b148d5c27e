/*
 * Holds one airline entry (numeric id, icon, name, alternate name and code) that Gson reads from
 * JSON and Parcel carries between components. The parcel holds a long followed by four strings, in
 * declaration order.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AirLineApiModel (
                       @Expose
                       @SerializedName("id")
                       val id: Long,
                       @Expose
                       @SerializedName("icon")
                       val icon: String,
                       @Expose
                       @SerializedName("name")
                       val name: String,
                       @Expose
                       @SerializedName("name_alt")
                       val nameAlt: String,
                       @Expose
                       @SerializedName("code")
                       val code: String) : Parcelable {

    /**
     * Reads the long id first, then the four strings, exactly as writeToParcel writes them. Each
     * string uses !!, so a null in the parcel throws.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    /**
     * Any change to this order must be matched in the Parcel constructor, otherwise values land in
     * the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(icon)
        parcel.writeString(name)
        parcel.writeString(nameAlt)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AirLineApiModel> {
        override fun createFromParcel(parcel: Parcel): AirLineApiModel {
            return AirLineApiModel(parcel)
        }

        override fun newArray(size: Int): Array<AirLineApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
