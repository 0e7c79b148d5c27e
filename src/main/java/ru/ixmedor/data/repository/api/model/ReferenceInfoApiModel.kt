/*
 * Gson-mapped reference entry with a numeric id and title; both timestamps stay raw strings and
 * may be absent.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReferenceInfoApiModel (@SerializedName("id") @Expose val id: Long,
                             @SerializedName("title") @Expose val title: String,
                             @SerializedName("createdAt") @Expose val createdAt: String?,
                             @SerializedName("updatedAt") @Expose val updatedAt: String?)
