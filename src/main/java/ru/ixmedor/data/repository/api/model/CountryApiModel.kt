/*
 * Carries a country's id, code, name and optional Russian name from JSON, and flattens them into a
 * Parcel and back, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package ru.ixmedor.data.repository.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CountryApiModel(
	@Expose @SerializedName("id") var id: Long,
	@Expose @SerializedName("code") var code: String,
	@Expose @SerializedName("name") var name: String,
	@Expose @SerializedName("name_ru") var nameRu: String?
): Parcelable {
	/**
	 * Order is id, code, name, nameRu; only nameRu may be null, so it alone is read without the !!
	 * check.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readLong(),
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString())

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeLong(id)
		parcel.writeString(code)
		parcel.writeString(name)
		parcel.writeString(nameRu)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<CountryApiModel> {
		override fun createFromParcel(parcel: Parcel): CountryApiModel {
			return CountryApiModel(parcel)
		}

		override fun newArray(size: Int): Array<CountryApiModel?> {
			return arrayOfNulls(size)
		}
	}
}
