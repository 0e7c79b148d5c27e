/*
 * Route kinds, each tied to a fixed integer code starting at zero.
 */
package ru.ixmedor.presentation.view

enum class RouteType(val code: Int) {
    MULTI_MODAL(0),
    RZD(1),
    SUBURBAN(2),
}
