/*
 * Gson target for a country reference keyed by capitalized JSON names such as CountryId; only the
 * two name fields are nullable.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CountryRefApiModel(@Expose @SerializedName("id") var id: Long,
	@Expose @SerializedName("CountryId") var countryId: Long,
	@Expose @SerializedName("Alpha2Code") var alpha2Code: String,
	@Expose @SerializedName("NameRu") var nameRu: String?,
	@Expose @SerializedName("NameEn") var nameEn: String?)
