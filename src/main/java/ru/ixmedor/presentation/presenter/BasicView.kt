/*
 * Common callbacks that presenters use for messages, progress display and event logging.
 */
package ru.ixmedor.presentation.presenter

import android.os.Bundle

interface BasicView {

    fun showMessage(mess: String)
    fun showProgress()
    fun hideProgress()
    fun logEvent(name: String, params: Bundle? = null)
}
