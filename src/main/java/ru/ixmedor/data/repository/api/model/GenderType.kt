/*
 * Gender constants, each with a display text, plus a lookup by name that never fails.
 */
package ru.ixmedor.data.repository.api.model

enum class GenderType(val type: String) {
    Female("Женское"),
    Male("Мужское"),
    Mixed("Смешанное"),
    NoValue("Обычное");

    companion object {

        /**
         * Matches the exact constant name, not the display text: "Male" gives Male, while "male"
         * or an unknown string gives NoValue.
         */
        fun safeValueOf(value: String): GenderType {
            return values().firstOrNull {
                it.name == value
            }
                ?: return NoValue
        }
    }
}
