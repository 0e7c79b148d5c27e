/*
 * Pairs each ticket category with its capitalized text value.
 */
package ru.ixmedor.data.repository.api.model

enum class TicketType(val type: String) {
    adult("Adult"),
    child("Child"),
    babyWithoutPlace("BabyWithoutPlace")
}
