/*
 * Holds a return order's ticket code, blank id, amount, commission and success flag, filled by
 * Gson from the annotated JSON keys and passed between Android components as a Parcelable. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReturnOrderApiModel(
    @SerializedName("ticket_code")
    @Expose
    val ticketCode: String,
    @SerializedName("blank_id")
    @Expose
    val blankId: String,
    @SerializedName("amount")
    @Expose
    val amount: Double,
    @SerializedName("commission")
    @Expose
    val commission: Double,
    @SerializedName("success")
    @Expose
    val success: Boolean?
) : Parcelable {

    /**
     * readString()!! throws if the parcel holds null for ticketCode or blankId, and success comes
     * back as a plain true or false because it is stored as an int.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ticketCode)
        parcel.writeString(blankId)
        parcel.writeDouble(amount)
        parcel.writeDouble(commission)
        // Null and false both become 0, so a null success reads back as false after a round trip.
        parcel.writeInt(if (success == true) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReturnOrderApiModel> {
        override fun createFromParcel(parcel: Parcel): ReturnOrderApiModel {
            return ReturnOrderApiModel(parcel)
        }

        override fun newArray(size: Int): Array<ReturnOrderApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
