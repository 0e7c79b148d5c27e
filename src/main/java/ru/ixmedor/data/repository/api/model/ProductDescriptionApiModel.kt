/*
 * Gson-mapped insurance product description: the supplier name plus a list of description URL
 * entries.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ProductDescriptionApiModel(@SerializedName("insuranceSupplier") @Expose val insuranceSupplier: String,
                                 @SerializedName("descriptionUrls") @Expose val descriptionUrls: List<DescriptionUrlApiModel>)
