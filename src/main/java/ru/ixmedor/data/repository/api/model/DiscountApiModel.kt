/*
 * Holds a discount type string and its description, and writeToParcel writes them in the order the
 * Parcel constructor reads them back, so both must change together.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DiscountApiModel(
	@Expose @SerializedName("discountType") val discountType: String,
	@Expose @SerializedName("description") val description: String
) : Parcelable {
	/**
	 * Either !! throws if the parcel holds a null string at that position.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readString()!!
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(discountType)
		parcel.writeString(description)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<DiscountApiModel> {
		override fun createFromParcel(parcel: Parcel): DiscountApiModel = DiscountApiModel(parcel)
		override fun newArray(size: Int): Array<DiscountApiModel?> = arrayOfNulls(size)
	}
}
