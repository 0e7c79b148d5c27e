/*
 * Holds a bonus card's number and code for JSON. The id field is marked @Transient, so Gson skips
 * it when writing and reading.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AirBonusCardApiModel (
        @Expose
        @SerializedName("cardNumber")
        var cardNumber: String,
        @Expose
        @SerializedName("cardCode")
        var cardCode: String
)
{
        @Transient
        var id: Int? = null
}
