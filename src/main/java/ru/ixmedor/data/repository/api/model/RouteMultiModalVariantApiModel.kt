/*
 * Gson-mapped container pairing a list of city route variants with an index; both properties are
 * mutable and declared non-null.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RouteMultiModalVariantApiModel(
    @SerializedName("routeVariants")
    @Expose
    var routeVariants: ArrayList<CityRouteVariantApiModel>,
    @SerializedName("index")
    @Expose
    var index: Int
)
