/*
 * Loads saved client, user and trip state from one private SharedPreferences store into companion
 * fields that the rest of the app reads directly, and saveData writes values back. The fields are
 * filled only when the first getInstance call runs the initializer, and until then they keep their
 * defaults. getData and saveData are the typed read and write paths. The initializer uses getData
 * for every key, including the two route endpoints, which it parses back into StationInterface
 * objects.
 */
package ru.ixmedor

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.CityApiModel
import ru.ixmedor.data.repository.api.model.StationApiModel
import ru.ixmedor.data.repository.api.model.StationInterface

class MainPreferences private constructor(context: Context) {
    private val sharedPreferences: SharedPreferences?

    companion object {
        private var mainPreferences: MainPreferences? = null
        var firstLaunch = true
        var licenceAgree = false
        var keyClient = ""
        var keyUser = ""
        var savedCard = ""
        var email = ""
        var phone = ""
        var pushToken = ""

        // Creates the single instance on the first call. Later calls return that instance and
        // ignore the context passed in, so the store is read only once.
        fun getInstance(context: Context): MainPreferences {
            if (mainPreferences == null) {
                mainPreferences = MainPreferences(context)
            }
            return mainPreferences!!
        }

        // This only checks for a non-empty key, so a whitespace-only key counts here even though
        // it leaves firstLaunch true.
        fun hasClientKey(): Boolean {
            return keyClient.isNotEmpty()
        }

        var startPoint: StationInterface? = null
        var endPoint: StationInterface? = null
    }

    init {
        sharedPreferences = context.getSharedPreferences("MaasPreferences", Context.MODE_PRIVATE)
        keyClient = getData(context.getString(R.string.API_CLIENT_KEY), String).toString()
        // firstLaunch stays true unless a non-blank client key was saved earlier.
        if (keyClient?.isNotBlank() == true) {
            firstLaunch = false
        }
        licenceAgree = getData("licence_agree", Boolean) as Boolean
        phone = getData("phone", String).toString()
        keyUser = getData(context.getString(R.string.API_USER_KEY), String).toString()
        email = getData(
            context.getString(R.string.API_USER_EMAIL),
            String
        ).toString()
        pushToken = getData("push_token", String).toString()
        savedCard = getData("saved_card", String).toString()
        getData("start_point", String).toString()

        // Stored as "<json>|<kind>"
        //start_point
        val asStartPoint = getData("start_point", String).toString().substringBefore("|")
        val startPointName = getData("start_point", String).toString().substringAfter("|")

        //end_point
        val asEndPoint = getData("end_point", String).toString().substringBefore("|")
        val endPointName = getData("end_point", String).toString().substringAfter("|")

        // A missing entry reads as "", so both halves are "" and the kind falls to else, which
        // leaves the point null. A value ending in "|station" is parsed as a StationApiModel from
        // the text before the bar.
        startPoint = when (startPointName) {
            "city" -> Gson().fromJson(asStartPoint, CityApiModel::class.java) as StationInterface
            "station" -> Gson().fromJson(asStartPoint, StationApiModel::class.java) as StationInterface
            "samara" -> Gson().fromJson(asStartPoint, AddressApiModel::class.java) as StationInterface
            else -> null
        }
        endPoint = when (endPointName) {
            "city" -> Gson().fromJson(asEndPoint, CityApiModel::class.java) as StationInterface
            "station" -> Gson().fromJson(asEndPoint, StationApiModel::class.java) as StationInterface
            "samara" -> Gson().fromJson(asEndPoint, AddressApiModel::class.java) as StationInterface
            else -> null
        }
    }



    /**
     * Only String, Boolean and Int are written. Any other type, or null, returns before apply, so
     * nothing is saved.
     */
    fun saveData(key: String?, value: Any?) {
        val preferences = sharedPreferences!!
        val editor = preferences.edit()
        when {
            value is String -> {
                editor.putString(key, value)
            }
            value is Boolean -> {
                editor.putBoolean(key, value)
            }
            value is Int -> {
                editor.putInt(key, value)
            }
            else -> {
                return
            }
        }
        editor.apply()
    }

    /**
     * type is matched against the companion objects, so callers pass String, Boolean or Int
     * itself. Missing keys yield "", false or 0. Any other type, or a missing store, yields null.
     */
    fun getData(key: String?, type: Any): Any? {
        var result: Any? = null
        if (sharedPreferences != null) {
            when (type) {
                String -> {
                    result = sharedPreferences.getString(key, "")
                }
                Boolean -> {
                    result = sharedPreferences.getBoolean(key, false)
                }
                Int -> {
                    result = sharedPreferences.getInt(key, 0)
                }
            }
        }
        return result
    }
}
