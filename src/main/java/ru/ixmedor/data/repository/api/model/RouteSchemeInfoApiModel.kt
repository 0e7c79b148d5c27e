/*
 * Gson-mapped model pairing a route with a carriage number and floor; toString renders the whole
 * object as JSON text.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class RouteSchemeInfoApiModel(
    @Expose
    @SerializedName("route")
    var route: RouteApiModel,
    @Expose
    @SerializedName("carriage_num")
    var carriageNum: String,
    @Expose
    @SerializedName("floor")
    var floor: Int
) {

    override fun toString(): String {
        // A plain Gson instance ignores the @Expose annotations, so every non-transient field is
        // serialized.
        val gson = Gson()
        val json = gson.toJson(this)
        return JSONObject(json).toString()
    }
}
