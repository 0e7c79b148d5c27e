/*
 * Holds one carriage entry from an API response, which Gson fills from the serialized names, and
 * makes it Parcelable so it can be passed between Android components. writeToParcel writes the
 * fields in a fixed sequence, and the secondary constructor reads them back in exactly that
 * sequence. Adding, removing or reordering a field therefore means changing both places in step.
 * CREATOR is the companion the framework calls to rebuild instances from a Parcel.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CarriageApiModel(

    @Expose
    @SerializedName("carType")
    val carType: String,

    @Expose
    @SerializedName("carTypeName")
    val carTypeName: String,

    @Expose
    @SerializedName("localArrivalDateTime")
    val localArrivalDateTime: String,

    @Expose
    @SerializedName("carNumber")
    val carNumber: String,

    @Expose
    @SerializedName("serviceClass")
    val serviceClass: String,

    @Expose
    @SerializedName("serviceClassNameRu")
    val serviceClassNameRu: String?,

    @Expose
    @SerializedName("serviceClassTranscript")
    val serviceClassTranscript: String,


    @Expose
    @SerializedName("freePlaces")
    val freePlaces: ArrayList<String>,

    @Expose
    @SerializedName("freePlacesByCompartments")
    val freePlacesByCompartments: ArrayList<CompartmentApiModel>?,

    @Expose
    @SerializedName("services")
    val services: ArrayList<String>,

    @Expose
    @SerializedName("minPrice")
    val minPrice: Double,

    @Expose
    @SerializedName("hasDynamicPricing")
    val hasDynamicPricing: Boolean?,

    @Expose
    @SerializedName("placeReservationType")
    val placeReservationType: String,

    @Expose
    @SerializedName("carPlaceType")
    val carPlaceType: String,

    @Expose
    @SerializedName("railwayCarSchemeId")
    val railwayCarSchemeId: Long?,

    @Expose
    @SerializedName("isBeddingSelectionPossible")
    val isBeddingSelectionPossible: Boolean?,

    @Expose
    @SerializedName("rzdCardTypes")
    val rzdCardTypes: ArrayList<String>,

    @Expose
    @SerializedName("discounts")
    val discounts: ArrayList<DiscountApiModel>,

    @Expose
    @SerializedName("hasNonRefundableTariff")
    val hasNonRefundableTariff: Boolean?,

    @Expose
    @SerializedName("hasPlacesNearPets")
    val hasPlacesNearPets: Boolean,

    @Expose
    @SerializedName("hasElectronicRegistration")
    val hasElectronicRegistration: Boolean?,

    @Expose
    @SerializedName("dontShowElReg")
    val dontShowElReg: Boolean?,

    @Expose
    @SerializedName("carrier")
    val carrier: String?,

    @Expose
    @SerializedName("carDescription")
    val carDesc: String?,

    @Expose
    @SerializedName("passengerSpecifyingRules")
    val passengerSpecifyingRules: String?,

    ) : Parcelable {

    // The reads must match writeToParcel's order and types. The non-null strings and lists use !!
    // because they were written from non-null properties. Every nullable Boolean comes back as
    // true or false, never null: a null field is written as 0 and read back as false. The typed
    // lists use the element classes' companions as their creators.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.createStringArrayList()!!,
        parcel.createTypedArrayList(CompartmentApiModel),
        parcel.createStringArrayList()!!,
        parcel.readDouble(),
        parcel.readInt() == 1,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readInt() == 1,
        parcel.createStringArrayList()!!,
        parcel.createTypedArrayList(DiscountApiModel) as ArrayList<DiscountApiModel>,
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    ) {
    }

    // Each field is written in the order the Parcel constructor reads it, so the two must be
    // changed together.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(carType)
        parcel.writeString(carTypeName)
        parcel.writeString(localArrivalDateTime)
        parcel.writeString(carNumber)
        parcel.writeString(serviceClass)
        parcel.writeString(serviceClassNameRu)
        parcel.writeString(serviceClassTranscript)
        parcel.writeStringList(freePlaces)
        // A null list is written as length -1, which createTypedArrayList turns back into null.
        parcel.writeTypedList(freePlacesByCompartments)
        parcel.writeStringList(services)
        parcel.writeDouble(minPrice)
        // Nullable Booleans are flattened to ints, so null and false both become 0 and cannot be
        // told apart after a round trip.
        parcel.writeInt(if (hasDynamicPricing == true) 1 else 0)
        parcel.writeString(placeReservationType)
        parcel.writeString(carPlaceType)
        // writeValue records a type tag before the value, so a null id comes back as null through
        // readValue and the as? Long cast.
        if (railwayCarSchemeId == null) {
            parcel.writeValue(null)
        } else {
            parcel.writeValue(railwayCarSchemeId)
        }

        parcel.writeInt(if (isBeddingSelectionPossible == true) 1 else 0)
        parcel.writeStringList(rzdCardTypes)
        parcel.writeTypedList(discounts)
        parcel.writeInt(if (hasNonRefundableTariff == true) 1 else 0)
        // hasPlacesNearPets is non-null, so it needs no == true comparison.
        parcel.writeInt(if (hasPlacesNearPets) 1 else 0)
        parcel.writeInt(if (hasElectronicRegistration == true) 1 else 0)
        parcel.writeInt(if (dontShowElReg == true) 1 else 0)

        parcel.writeString(carrier)
        parcel.writeString(carDesc)
        parcel.writeString(passengerSpecifyingRules)
    }

    override fun toString(): String {
        // For example, carNumber "7" and carTypeName "X" give "7 вагон - X".
        return "$carNumber вагон - ${carTypeName}"
    }

    override fun describeContents(): Int {
        // Returns 0 because no field holds a file descriptor.
        return 0
    }

    // Declaring the companion as CREATOR gives the static field that Android looks up when it
    // unparcels this class.
    companion object CREATOR : Parcelable.Creator<CarriageApiModel> {
        override fun createFromParcel(parcel: Parcel): CarriageApiModel {
            return CarriageApiModel(parcel)
        }

        override fun newArray(size: Int): Array<CarriageApiModel?> {
            // The framework fills the returned slots, so they start as null.
            return arrayOfNulls(size)
        }
    }
}
