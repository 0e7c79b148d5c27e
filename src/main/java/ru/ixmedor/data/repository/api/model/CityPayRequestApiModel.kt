/*
 * Request body holding the chosen route variants, an email, a passenger count, a card string and
 * an optional payload, with each property bound to its JSON key.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

 class CityPayRequestApiModel(
    @Expose @SerializedName("list_route_variants")
    val listRouteVariants: ArrayList<CityRouteVariantApiModel>,
    @Expose @SerializedName("email")
    val email: String,
    @Expose @SerializedName("pass_count")
    val passCount: Int,
    @Expose @SerializedName("card")
    val card: String,
    @Expose @SerializedName("payload")
    val payLoad: String? = null,
)
