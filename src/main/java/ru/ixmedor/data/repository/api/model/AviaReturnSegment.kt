/*
 * A return segment that Gson turns into JSON and that Android can also pass between components as
 * a Parcelable. writeToParcel writes the two id lists and then ticketCode, and the Parcel
 * constructor reads them back in that same order, so any change to one must be made to the other.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AviaReturnSegment(
    @Expose
    @SerializedName("trip_ids")
    var tripIds: ArrayList<Long> = arrayListOf(),
    @Expose
    @SerializedName("trip_ticket_avia_ids")
    var tripTicketAviaIds: ArrayList<Long> = arrayListOf(),
    @Expose
    @SerializedName("ticket_code")
    var ticketCode: Long = 0
) : Parcelable {
    /**
     * Starts from the empty defaults and then replaces each field with the value read from the
     * parcel; readValue returns an untyped object, so the list casts are unchecked.
     */
    constructor(parcel: Parcel) : this() {
        tripIds = parcel.readValue(ArrayList::class.java.classLoader) as ArrayList<Long>
        tripTicketAviaIds = parcel.readValue(ArrayList::class.java.classLoader) as ArrayList<Long>
        ticketCode = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(tripIds)
        parcel.writeValue(tripTicketAviaIds)
        parcel.writeLong(ticketCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<AviaReturnSegment> {
        override fun createFromParcel(parcel: Parcel): AviaReturnSegment {
            return AviaReturnSegment(parcel)
        }

        override fun newArray(size: Int): Array<AviaReturnSegment?> {
            return arrayOfNulls(size)
        }
    }
}
