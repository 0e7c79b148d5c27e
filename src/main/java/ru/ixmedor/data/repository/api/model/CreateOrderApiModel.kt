/*
 * Serialized order model: routes and people are required, contact fields default to empty strings,
 * isRound defaults to false, and the last two fields stay null unless set.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateOrderApiModel (
	@Expose @SerializedName("list_route") val listRoute: ArrayList<RouteApiModel>,
	@Expose @SerializedName("list_people") val listPeople: ArrayList<PeopleApiModel>,
	@Expose @SerializedName("email") val email: String = "",
	@Expose @SerializedName("phone") val phone: String = "",
	@Expose @SerializedName("is_round") val isRound: Boolean = false,
	@Expose @SerializedName("is_from_samara") var isFromSamara: Boolean? = null,
	@Expose @SerializedName("list_route_variants") var listRouteVariants: ArrayList<CityRouteVariantApiModel>? = null,
	)
