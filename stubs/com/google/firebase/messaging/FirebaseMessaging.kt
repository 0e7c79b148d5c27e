// Stand-in for Firebase Cloud Messaging's token source (a token needs Google's servers): a token made once for this install and kept in the app's preferences.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor() {

    /** The push token of this install; fails when FirebaseApp has not been started. */
    val token: Task<String>
        get() = try {
            val context = FirebaseApp.getInstance().applicationContext
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val token = prefs.getString(KEY_TOKEN, null)
                ?: (context.packageName + ":" + UUID.randomUUID().toString().replace("-", ""))
                    .also { prefs.edit().putString(KEY_TOKEN, it).apply() }
            Tasks.forResult(token)
        } catch (e: IllegalStateException) {
            Tasks.forException(e)
        }

    companion object {
        private const val PREFS = "firebase_messaging_stand_in"
        private const val KEY_TOKEN = "token"
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
