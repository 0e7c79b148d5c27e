/*
 * Describes a carrier from a reference list: id, code, Russian and English names, alliance, and
 * whether it is active.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AirLineRefApiModel (
        @Expose
        @SerializedName("carrierId")
        val carrierId: Long,
        @Expose
        @SerializedName("code")
        val code: String,
        @Expose
        @SerializedName("nameRu")
        val nameRu: String,
        @Expose
        @SerializedName("nameEn")
        val nameEn: String,
        @Expose
        @SerializedName("alliance")
        val alliance: String,
        @Expose
        @SerializedName("isActive")
        val isActive: Boolean) {

    /**
     * Returns only the code, so anything that renders this object through toString shows just the
     * carrier code.
     */
    override fun toString(): String {
        return code
    }
}
