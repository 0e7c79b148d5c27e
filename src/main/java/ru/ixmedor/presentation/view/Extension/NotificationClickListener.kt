/*
 * Callback passed to each notification row to report the tapped notification.
 */
package ru.ixmedor.presentation.view.Extension

import ru.ixmedor.data.repository.api.model.NotificationApiModel

interface NotificationClickListener {
    fun onItemClick(notification: NotificationApiModel)
}
