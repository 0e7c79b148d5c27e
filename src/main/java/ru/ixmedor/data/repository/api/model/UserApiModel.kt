/*
 * Carries user account data as an optional Gson body: email, confirmation code, user key,
 * password, and either one passenger or a list of them. Every parameter has a default, so Kotlin
 * emits a no-arg constructor, and any key absent from the JSON stays null.
 */
package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.ixmedor.data.model.PassengerModel

data class UserApiModel (

        @SerializedName("email")
        @Expose
        val email: String? = null,

        @SerializedName("confirm_code")
        @Expose
        val confirmCode: String? = null,

        @SerializedName("key_user")
        @Expose
        val keyUser: String? = null,

        @SerializedName("password")
        @Expose
        val password: String? = null,

        @SerializedName("passenger")
        @Expose
        val passenger: PassengerModel? = null,

        @SerializedName("passengers")
        @Expose
        val passengers: List<PassengerModel>? = null

)
