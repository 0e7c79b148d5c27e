/*
 * Holds one route segment as returned by the server, read from JSON through Gson annotations, and
 * lets it be passed between Android components as a Parcelable. The secondary Parcel constructor
 * and writeToParcel must handle the fields in exactly the same order and with matching read and
 * write calls, or values land in the wrong properties. Departure and arrival dates are taken from
 * the local date-time pair when both are present, otherwise from dateFrom and dateTo.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date
import unnamed.parseDate

/**
 * Each serialized property maps to the JSON key in its SerializedName. placeSelected is marked
 * Transient, which Gson skips by default, so it never comes from the server. It still travels
 * through the Parcel. Nullable Booleans and Ints default to false or null when built from Kotlin
 * code.
 */
data class RouteApiModel(
    @Expose @SerializedName("transportType")
    val transportType: Int,

    @Expose @SerializedName("isBack")
    val isBack: Boolean? = false,

    @Expose @SerializedName("carrier")
    val carrier: String?,

    @Expose @SerializedName("transportId")
    val transportId: String,

    @Expose @SerializedName("transportNum")
    val transportNum: String,

    @Expose @SerializedName("transportName")
    val transportName: String?,

    @Expose @SerializedName("dateFrom")
    val dateFrom: String,

    @Expose @SerializedName("dateTo")
    val dateTo: String,

    @Expose @SerializedName("localDepartureDateTime")
    val localDepartureDateTime: String?,

    @Expose @SerializedName("localArrivalDateTime")
    val localArrivalDateTime: String?,

    @Expose @SerializedName("price")
    val price: Double,

    @Expose @SerializedName("commission")
    val commission: Double,

    @Expose @SerializedName("st1Code")
    val st1Code: String,

    @Expose @SerializedName("st2Code")
    val st2Code: String,

    @Expose @SerializedName("st1Name")
    val st1Name: String,

    @Expose @SerializedName("st2Name")
    val st2Name: String,

    @Expose @SerializedName("st1Lat")
    val st1Lat: String?,

    @Expose @SerializedName("st1Lon")
    val st1Lon: String?,

    @Expose @SerializedName("st2Lat")
    val st2Lat: String?,

    @Expose @SerializedName("st2Lon")
    val st2Lon: String?,

    @Expose @SerializedName("duration")
    val duration: String?,

    @Expose @SerializedName("provider")
    val provider: String? = null,

    @Expose @SerializedName("mixedIndex")
    val mixedIndex: Int? = null,

    @Expose @SerializedName("fareCode")
    var fareCode: String? = null,

    @Expose @SerializedName("isTransitDocumentRequired")
    val isTransitDocumentRequired: Boolean? = false,

    @Expose @SerializedName("cantSaleChildWithoutPlace")
    val cantSaleChildWithoutPlace: Boolean? = false,

    @Expose @SerializedName("cantUseRzdWorker")
    val cantUseRzdWorker: Boolean? = false,

    @Expose @SerializedName("cantShowMap")
    val cantShowMap: Boolean? = false,

    @Expose @SerializedName("routeTickets")
    var routeTickets: ArrayList<RouteTicketApiModel>? = arrayListOf(),

    @Expose @SerializedName("carGroups")
    val carGroups: ArrayList<CarGroupApiModel>? = arrayListOf(),

    @Expose @SerializedName("flightDetail")
    val flightDetail: FlightDetailApiModel? = null,

    @Expose @SerializedName("detail")
    val detail: RouteDetailModel? = null,

    @Expose @SerializedName("documentTypes")
    val documentTypes: ArrayList<String>? = null,

    @Transient
    var placeSelected: Boolean = false,

    @Expose @SerializedName("st1City")
    val st1City: String? = null,

    @Expose @SerializedName("st2City")
    val st2City: String? = null
) : Parcelable {

    // Returns true for exactly four transport types: RZD, BUS, BUS_RZD and AVIA. Any other
    // transportType value, including an unknown one, gives false.
    fun isFromCost(): Boolean =
        transportType == TRANSPORT_TYPE.RZD.type || transportType == TRANSPORT_TYPE.BUS.type ||
                transportType == TRANSPORT_TYPE.BUS_RZD.type || transportType == TRANSPORT_TYPE.AVIA.type

    // Reads in the same order writeToParcel writes. Strings read with !! are the non-null
    // constructor parameters and throw if the Parcel holds null at that position. Nullable Boolean
    // and Int values go through readValue, so a written null comes back as null rather than false
    // or 0. createTypedArrayList returns null when a null list was written, so a null routeTickets
    // or carGroups round-trips as null. placeSelected is rebuilt from its 1 or 0 encoding.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.createTypedArrayList(RouteTicketApiModel),
        parcel.createTypedArrayList(CarGroupApiModel),
        parcel.readParcelable(FlightDetailApiModel::class.java.classLoader),
        parcel.readParcelable(RouteDetailModel::class.java.classLoader),
        parcel.createStringArrayList(),
        parcel.readInt() == 1,
        parcel.readString(),
        parcel.readString()) {
    }

    // Every property is written here, in constructor order. Adding, removing or reordering a
    // property requires the same change in the Parcel constructor. Nullable wrapper types use
    // writeValue so that null is kept distinct from a value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(transportType)
        parcel.writeValue(isBack)
        parcel.writeString(carrier)
        parcel.writeString(transportId)
        parcel.writeString(transportNum)
        parcel.writeString(transportName)
        parcel.writeString(dateFrom)
        parcel.writeString(dateTo)
        parcel.writeString(localDepartureDateTime)
        parcel.writeString(localArrivalDateTime)
        parcel.writeDouble(price)
        parcel.writeDouble(commission)
        parcel.writeString(st1Code)
        parcel.writeString(st2Code)
        parcel.writeString(st1Name)
        parcel.writeString(st2Name)
        parcel.writeString(st1Lat)
        parcel.writeString(st1Lon)
        parcel.writeString(st2Lat)
        parcel.writeString(st2Lon)
        parcel.writeString(duration)
        parcel.writeString(provider)
        parcel.writeValue(mixedIndex)
        parcel.writeString(fareCode)
        parcel.writeValue(isTransitDocumentRequired)
        parcel.writeValue(cantSaleChildWithoutPlace)
        parcel.writeValue(cantUseRzdWorker)
        parcel.writeValue(cantShowMap)
        parcel.writeTypedList(routeTickets)
        parcel.writeTypedList(carGroups)
        parcel.writeParcelable(flightDetail, flags)
        parcel.writeParcelable(detail, flags)
        parcel.writeStringList(documentTypes)
        // Stored as an int, 1 for true and 0 for false, matching the readInt() == 1 check in the
        // Parcel constructor.
        parcel.writeInt(if (placeSelected) 1 else 0)
        parcel.writeString(st1City)
        parcel.writeString(st2City)
    }

    // Returns 0 because no file descriptors are written into the Parcel.
    override fun describeContents(): Int {
        return 0
    }

    // The local departure time is used only when both local fields are set, so both dates come
    // from the same pair. For example, if localDepartureDateTime is set but localArrivalDateTime
    // is null, this falls back to dateFrom.
    fun getDateFrom(): Date {
        return if (localDepartureDateTime != null && localArrivalDateTime != null) {
            localDepartureDateTime.parseDate()
        } else {
            dateFrom.parseDate()
        }
    }

    // This applies the same both-or-neither check as getDateFrom. With both local fields set it
    // parses localArrivalDateTime; otherwise it parses dateTo.
    fun getDateTo(): Date? {
        return if (localDepartureDateTime != null && localArrivalDateTime != null) {
            localArrivalDateTime.parseDate()
        } else {
            dateTo.parseDate()
        }
    }

    // Android's Parcelable machinery looks up this CREATOR to rebuild instances. createFromParcel
    // delegates to the Parcel constructor, and newArray returns an array of the requested size
    // filled with nulls.
    companion object CREATOR : Parcelable.Creator<RouteApiModel> {
        override fun createFromParcel(parcel: Parcel): RouteApiModel {
            return RouteApiModel(parcel)
        }

        override fun newArray(size: Int): Array<RouteApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
