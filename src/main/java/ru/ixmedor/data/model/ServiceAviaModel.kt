/*
 * Parcelable record of one additional avia service in an order: its relation ids, return and
 * exchange markers, cost and commission. Only status can change. writeToParcel and the Parcel
 * constructor move all twelve fields in the same order, so a status changed before parceling is
 * what the receiving component reads.
 */
package ru.ixmedor.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An additional avia service of an order. status is changed in place when the user picks the
 * service ("checkout") or drops it ("pricing").
 */
class ServiceAviaModel(
    val id: Long,
    var status: String,
    val idRelationService: Long,
    val returnOrderItemId: String?,
    val returned: Int,
    val exchanged: Int,
    val orderItemId: String?,
    val serviceType: String,
    val code: String,
    val name: String,
    val cost: Double,
    val commission: Double
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble()
    )

    /**
     * The reading constructor applies !! to status, serviceType, code and name, which holds
     * because their Kotlin types are non-null. The two order item ids are nullable and are written
     * with writeString, which carries null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(status)
        parcel.writeLong(idRelationService)
        parcel.writeString(returnOrderItemId)
        parcel.writeInt(returned)
        parcel.writeInt(exchanged)
        parcel.writeString(orderItemId)
        parcel.writeString(serviceType)
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeDouble(cost)
        parcel.writeDouble(commission)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServiceAviaModel> {
        override fun createFromParcel(parcel: Parcel): ServiceAviaModel {
            return ServiceAviaModel(parcel)
        }

        override fun newArray(size: Int): Array<ServiceAviaModel?> {
            return arrayOfNulls(size)
        }
    }
}
