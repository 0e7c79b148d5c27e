/*
 * Passenger ticket options for a route, carried between Android components via Parcel and mapped
 * to JSON by Gson annotations. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, or every later value shifts and is misread. Boxed fields go through
 * writeValue/readValue so null survives the round trip, and strings use writeString/readString,
 * which also keep null.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RouteTicketApiModel(
    @Expose
    @SerializedName("carNumber")
    var carNumber: String? = null,
    @Expose
    @SerializedName("placeNumber")
    var placeNumber: String? = null,
    @Expose
    @SerializedName("insurance")
    var insurance: Int? = 0,
    @Expose
    @SerializedName("rejectBedding")
    var rejectBedding: Boolean? = null,
    @Expose
    @SerializedName("railwayBonusCards")
    var railwayBonusCards: ArrayList<RailwayBonusCard>? = null,
    @Expose
    @SerializedName("discount")
    var discount: DiscountApiModel? = null,
    @Expose
    @SerializedName("isNonRefundableTariff")
    var isNonRefundableTariff: Boolean? = null,
    @Expose
    @SerializedName("electronicRegistration")
    var electronicRegistration: Boolean? = null,
    @Expose
    @SerializedName("peopleIndex")
    var peopleIndex: Int? = 0,
    @Expose
    @SerializedName("additionalChild")
    var additionalChild: Boolean? = null,
    @Expose
    @SerializedName("aviaPassengerType")
    var aviaPassengerType: String? = null
) :
    Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them. Defaults such as insurance = 0 do
     * not apply here, so a written null comes back as null, not 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.createTypedArrayList(RailwayBonusCard),
        parcel.readValue(DiscountApiModel::class.java.classLoader) as? DiscountApiModel,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString()
    )

    /**
     * Any field added to the class must also be written here and read at the same position in the
     * Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(carNumber)
        parcel.writeString(placeNumber)
        parcel.writeValue(insurance)
        parcel.writeValue(rejectBedding)
        parcel.writeTypedList(railwayBonusCards)
        parcel.writeValue(discount)
        parcel.writeValue(isNonRefundableTariff)
        parcel.writeValue(electronicRegistration)
        parcel.writeValue(peopleIndex)
        parcel.writeValue(additionalChild)
        parcel.writeString(aviaPassengerType)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RouteTicketApiModel> {
        override fun createFromParcel(parcel: Parcel): RouteTicketApiModel {
            return RouteTicketApiModel(parcel)
        }

        override fun newArray(size: Int): Array<RouteTicketApiModel?> {
            return arrayOfNulls(size)
        }
    }

}
