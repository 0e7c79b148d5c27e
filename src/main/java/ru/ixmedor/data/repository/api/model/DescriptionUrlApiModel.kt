/*
 * Pairs a description with a URL, both read from same-named JSON keys.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DescriptionUrlApiModel(
	@Expose @SerializedName("description") val description: String,
	@Expose @SerializedName("url") val url: String
	)
