// Stand-in for Firebase Cloud Messaging's service base class: a push delivered to it as an Intent reaches onMessageReceived with the Intent's extras as its data.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (extras != null) {
            onMessageReceived(RemoteMessage(extras.keySet().associateWith { extras.get(it).toString() }))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
