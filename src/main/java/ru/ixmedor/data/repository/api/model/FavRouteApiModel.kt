/*
 * Gson maps a JSON route onto two endpoints, and equality is limited to their types and names.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FavRouteApiModel(
        @Expose @SerializedName("id") val id: Long?,
        @Expose @SerializedName("id_user") val idUser: Long?,
        //from
        @Expose @SerializedName("type1") val type1: String?,
        @Expose @SerializedName("code1") val code1: String,
        @Expose @SerializedName("name1") val name1: String,
        @Expose @SerializedName("region1") val region1: String?,
        @Expose @SerializedName("railway_code1") val railwayCode1: String?,
        //to
        @Expose @SerializedName("type2") val type2: String?,
        @Expose @SerializedName("code2") val code2: String,
        @Expose @SerializedName("name2") val name2: String,
        @Expose @SerializedName("region2") val region2: String?,
        @Expose @SerializedName("railway_code2") val railwayCode2: String?
        ) {
    override fun equals(that:Any?):Boolean {

        if(that==null) return false

        if (that !is FavRouteApiModel) return false

        // Ids, user, codes, regions and railway codes are ignored: two routes with equal types and
        // names but different ids are equal, while swapping the endpoints makes them differ.
        return type1==that.type1&&type2==that.type2
                &&name1==that.name1&&name2==that.name2
    }

    /**
     * Hashes the same four fields equals compares, so equal routes share a hash code in sets and
     * maps.
     */
    override fun hashCode(): Int = listOf(type1, type2, name1, name2).hashCode()
}
