/*
 * Gson-mapped response holding two lists, `stops` and `address`, bound to the JSON keys named in
 * the annotations.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlacesListApiModel (
    @SerializedName("stops") @Expose val stops: ArrayList<StopApiModel>,
    @SerializedName("address") @Expose val address: ArrayList<AddressApiModel>
)
