/*
 * Groups per-ticket remarks and aviation service entries into one JSON object, under the keys
 * remark_list and service_avia.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AirOrderParamsApiModel (
        @Expose
        @SerializedName("remark_list")
        val remarkList: ArrayList<AirOrderParamsRemarkApiModel>,
        @Expose
        @SerializedName("service_avia")
        val service: ArrayList<ServiceAviaApiModel>
)
{

}
