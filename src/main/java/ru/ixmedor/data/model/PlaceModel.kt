/*
 * Carries one chosen place and its per-place options between Android components as a Parcelable.
 * The six constructor values are fixed, while the option fields are set after construction and
 * travel with them. writeToParcel and the Parcel constructor must keep the same field order,
 * because a Parcel holds no field names. CREATOR is what the platform calls to rebuild the object
 * on the receiving side.
 */
package ru.ixmedor.data.model

import android.os.Parcel
import android.os.Parcelable
import ru.ixmedor.data.repository.api.model.DiscountApiModel
import ru.ixmedor.data.repository.api.model.RailwayBonusCard

/**
 * A place a passenger picked on one route (routeId is the route's transportId), with the options
 * chosen for it. A null option means it does not apply to this place.
 */
class PlaceModel(
    val routeId: String,
    val carNumber: String,
    val placeType: String?,
    val carService: String?,
    val placeNumber: String,
    val compartmentNumber: String?
) : Parcelable {

    /**
     * Boolean? rather than Boolean, so the round trip through writeValue and readValue brings null
     * back as null and not as false.
     */
    var rejectBedding: Boolean? = null
    var additionalChild: Boolean? = null
    var hasElectronicRegistration: Boolean? = null
    /**
     * Never null on either side of a parcel round trip, because the reading constructor turns a
     * missing list into an empty one.
     */
    var railwayBonusCards: ArrayList<RailwayBonusCard> = arrayListOf()
    var discountTariff: DiscountApiModel? = null
    var nonRefundable: Boolean? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()
    ) {
        rejectBedding = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        additionalChild = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        hasElectronicRegistration = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // createTypedArrayList returns null when a null list was written, and the elvis keeps
        // railwayBonusCards non-null.
        railwayBonusCards = parcel.createTypedArrayList(RailwayBonusCard) ?: arrayListOf()
        // readParcelable gives back null when writeParcelable was given a null tariff, so an unset
        // discount stays unset.
        discountTariff = parcel.readParcelable(DiscountApiModel::class.java.classLoader)
        nonRefundable = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later field is read from the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(routeId)
        parcel.writeString(carNumber)
        parcel.writeString(placeType)
        parcel.writeString(carService)
        parcel.writeString(placeNumber)
        parcel.writeString(compartmentNumber)
        parcel.writeValue(rejectBedding)
        parcel.writeValue(additionalChild)
        parcel.writeValue(hasElectronicRegistration)
        parcel.writeTypedList(railwayBonusCards)
        parcel.writeParcelable(discountTariff, flags)
        parcel.writeValue(nonRefundable)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlaceModel> {
        override fun createFromParcel(parcel: Parcel): PlaceModel {
            return PlaceModel(parcel)
        }

        override fun newArray(size: Int): Array<PlaceModel?> {
            return arrayOfNulls(size)
        }
    }
}
