/*
 * Holds Gson-parsed multimodal routes, read from the JSON key routes, together with an index
 * value.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class YandexMultiModalRouteApiModel(
        @SerializedName("routes") @Expose var mmRoutes: ArrayList<CityYandexRouteApiModel>,
        @SerializedName("index") @Expose var index: Int
)
