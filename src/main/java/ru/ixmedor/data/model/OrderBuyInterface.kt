/*
 * Contract for purchased orders that expose a purchase date and an integer type.
 */
package ru.ixmedor.data.model

import java.util.Date

interface OrderBuyInterface {
    val buyDate: Date
    val type: Int
}
