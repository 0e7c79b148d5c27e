/*
 * Passenger categories, each pairing a string value with a Russian display name.
 */
package ru.ixmedor.data.model

enum class BasicCategory(val value: String, val strName: String) {
    ADULT("Adult", "Взрослый"),
    CHILD("Child", "Ребенок от 2-х до 12 лет"),
    BABY_WITH_PLACE("BabyWithPlace", "Ребенок до 2-х лет c местом"),
    BABY_WITHOUT_PLACE("BabyWithoutPlace", "Ребенок до 2-х лет без места")
}
