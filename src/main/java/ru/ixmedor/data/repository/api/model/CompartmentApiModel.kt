/*
 * Holds a compartment number and its place strings, read from same-named JSON keys by Gson and
 * passed between Android components as a Parcelable, with CREATOR rebuilding each instance through
 * the Parcel constructor.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CompartmentApiModel(
	@Expose @SerializedName("compartmentNumber") val compartmentNumber: String,
	@Expose @SerializedName("places") val places: ArrayList<String>
) : Parcelable {
	/**
	 * Reads both fields in the order writeToParcel wrote them, and each !! throws if that slot
	 * comes back null.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.createStringArrayList()!!
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(compartmentNumber)
		parcel.writeStringList(places)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<CompartmentApiModel> {
		override fun createFromParcel(parcel: Parcel): CompartmentApiModel {
			return CompartmentApiModel(parcel)
		}

		override fun newArray(size: Int): Array<CompartmentApiModel?> {
			return arrayOfNulls(size)
		}
	}
}
