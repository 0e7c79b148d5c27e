/*
 * Accumulates an order while it is being composed: passenger counts, trip flags, optional Samara
 * stations and route variants, then contact details, passengers and the chosen trip segments. It
 * starts empty from the no-argument constructor and is filled through its mutable properties. It
 * is Parcelable so the partly built order can be passed between Android components.
 */
package ru.ixmedor.data.model

import android.os.Parcel
import android.os.Parcelable
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.CityRouteVariantApiModel
import ru.ixmedor.data.repository.api.model.RouteApiModel

class OrderInternalModel() : Parcelable {

    //Составим заказ
    var adultCount = 0
    var childCount = 0
    var babyWithPlaceCount = 0
    var babyWithoutPlaceCount = 0
    var isRound = false
    var isSamaraRoute = false
    var isFromSamara = false

    var startSamaraStation: AddressApiModel? = null
    var endSamaraStation: AddressApiModel? = null
    var routeVariants: ArrayList<CityRouteVariantApiModel>? = null

    //Данные по заказу
    var email = ""
    var phone = ""
    var passengers = ArrayList<PassengerModel>()
    var trip = ArrayList<RouteApiModel>()

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a property
     * needs the same change in both methods, or every later value shifts.
     */
    constructor(parcel: Parcel) : this() {
        adultCount = parcel.readInt()
        childCount = parcel.readInt()
        babyWithPlaceCount = parcel.readInt()
        babyWithoutPlaceCount = parcel.readInt()
        // Booleans travel as ints, 1 for true and 0 for false; any other value reads as false.
        isRound = parcel.readInt() == 1
        isSamaraRoute = parcel.readInt() == 1
        isFromSamara = parcel.readInt() == 1
        startSamaraStation = parcel.readParcelable(AddressApiModel::class.java.classLoader)
        endSamaraStation = parcel.readParcelable(AddressApiModel::class.java.classLoader)
        // writeTypedList stores a null list as a length of -1, so a null routeVariants comes back
        // as null here.
        routeVariants = parcel.createTypedArrayList(CityRouteVariantApiModel.CREATOR)
        email = parcel.readString()!!
        phone = parcel.readString()!!
        // These lists are never null when written, so the !! only fails if the parcel did not come
        // from writeToParcel.
        passengers = parcel.createTypedArrayList(PassengerModel.CREATOR)!!
        trip = parcel.createTypedArrayList(RouteApiModel.CREATOR)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(adultCount)
        parcel.writeInt(childCount)
        parcel.writeInt(babyWithPlaceCount)
        parcel.writeInt(babyWithoutPlaceCount)
        parcel.writeInt(if (isRound) 1 else 0)
        parcel.writeInt(if (isSamaraRoute) 1 else 0)
        parcel.writeInt(if (isFromSamara) 1 else 0)
        parcel.writeParcelable(startSamaraStation, flags)
        parcel.writeParcelable(endSamaraStation, flags)
        parcel.writeTypedList(routeVariants)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeTypedList(passengers)
        parcel.writeTypedList(trip)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderInternalModel> {
        override fun createFromParcel(parcel: Parcel): OrderInternalModel {
            return OrderInternalModel(parcel)
        }

        override fun newArray(size: Int): Array<OrderInternalModel?> {
            return arrayOfNulls(size)
        }
    }
}
