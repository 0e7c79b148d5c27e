/*
 * Turns each incoming push into a system notification whose tap opens a stack of screens.
 * onMessageReceived passes the message data, as its toString text, to getActivityWithParams. That
 * method parses the text back into keys and picks the main tab, plus the order screen above it
 * when an order id is present. The data map's hash code is both the PendingIntent request code and
 * the notification id, so pushes with equal data replace one another.
 */
package ru.ixmedor.services

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import ru.ixmedor.R
import ru.ixmedor.presentation.view.CityOrderDetailActivity
import ru.ixmedor.presentation.view.MainActivity
import ru.ixmedor.presentation.view.OrderDetailActivity

/**
 * Shows each push as a notification; a tap opens the screen its data names, over the main screen.
 */
class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // getActivityWithParams always returns a list with no null entries, so the !! and
        // filterNotNull only narrow its declared type.
        val intents = getActivityWithParams(this, remoteMessage.data.toString())!!.filterNotNull()
        // FLAG_UPDATE_CURRENT refreshes the extras of an earlier PendingIntent with the same
        // request code. FLAG_IMMUTABLE stops the receiver from changing them.
        val pendingIntent = PendingIntent.getActivities(this, remoteMessage.data.hashCode(), intents.toTypedArray(),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Title and text come from the notification part when it is present, otherwise from the
        // title and text data keys.
        val notification = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(remoteMessage.notification?.title ?: remoteMessage.data["title"])
            .setContentText(remoteMessage.notification?.body ?: remoteMessage.data["text"])
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(this).notify(remoteMessage.data.hashCode(), notification)
    }

    companion object {
        /**
         * Builds the back stack for a push from its data as Map.toString() gives it, e.g.
         * "{type=3, order_id=15}": the main screen on the tab the data names, then the order it names.
         */
        fun getActivityWithParams(context: Context, params: String): List<Intent?>? {
            // Entries are split on ", " and then at the first "=", so a value that contains ", "
            // is cut short, and pieces without "=" are dropped. For example, "{screen=profile,
            // title=Hi}" gives screen to "profile" and title to "Hi".
            val data = params.trim('{', '}').split(", ").filter { it.contains("=") }
                .associate { it.substringBefore("=") to it.substringAfter("=") }
            // Ids pass through Double, so both "15" and "15.0" give 15, and non-numeric text gives
            // null.
            val orderId = data["order_id"]?.toDoubleOrNull()?.toLong()
            val cityOrderId = data["city_order_id"]?.toDoubleOrNull()?.toLong()
            // Either kind of order id always selects the history tab. Without one, screen decides:
            // "{screen=city}" gives the town tab, and a missing or unknown screen falls back to
            // routes.
            val tab = when {
                orderId != null || cityOrderId != null -> R.id.bottom_navigation_item_history
                else -> when (data["screen"]) {
                    "city" -> R.id.bottom_navigation_item_town
                    "history" -> R.id.bottom_navigation_item_history
                    "profile" -> R.id.bottom_navigation_item_profile
                    "preferences" -> R.id.bottom_navigation_item_preferences
                    else -> R.id.bottom_navigation_item_routes
                }
            }
            // FLAG_ACTIVITY_CLEAR_TOP clears the screens above an existing main screen in the
            // task, so the tap does not stack a second one.
            val main = Intent(context, MainActivity::class.java)
                .putExtra(MainActivity.KEY_NAVIGATE, tab)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return when {
                // order_id wins when both ids are present. Only im_city equal to the text "true"
                // passes true as the order type, and anything else passes false.
                orderId != null -> listOf(main, Intent(context, OrderDetailActivity::class.java)
                    .putExtra(OrderDetailActivity.KEY_ORDER_ID, orderId)
                    .putExtra(OrderDetailActivity.KEY_ORDER_TYPE, data["im_city"] == "true"))
                cityOrderId != null -> listOf(main, CityOrderDetailActivity.newIntent(context, cityOrderId))
                else -> listOf(main)
            }
        }
    }
}
