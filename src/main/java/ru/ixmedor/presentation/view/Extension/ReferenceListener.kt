/*
 * Callback that receives the id of a tapped reference entry.
 */
package ru.ixmedor.presentation.view.Extension

interface ReferenceListener {

    fun onClickItem(refId: Long)

}
