/*
 * Declares two callbacks that select a place by its number string.
 */
package ru.ixmedor.presentation.view

import java.io.IOException

interface JavaScriptInterface {
    @Throws(IOException::class)
    fun selectPlace(passId: Long, number: String)
    fun selectJSPlace(number: String)
}
