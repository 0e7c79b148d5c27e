/*
 * Ties a trip ticket id to a list of bonus cards and an optional visa address. The card list
 * starts empty, and visaAddress starts null and can be set later.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AirOrderParamsRemarkApiModel (
        @Expose
        @SerializedName("id_trip_ticket")
        val idTripTicket: String,
        @Expose
        @SerializedName("cards")
        val cards: ArrayList<AirBonusCardApiModel> = ArrayList(),
        @Expose
        @SerializedName("visa_address")
        var visaAddress: VisaAddressApiModel? = null
)
{

}
