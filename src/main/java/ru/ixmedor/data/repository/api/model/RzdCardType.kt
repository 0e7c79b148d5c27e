/*
 * Railway card kinds, each with a display label and a postfix for event names.
 */
package ru.ixmedor.data.repository.api.model

enum class RzdCardType(val type: String, val eventPostfix: String) {
    RzhdBonus("РЖД Бонус", "rzd_bonus"),
    UniversalRzhdCard("Универсальная карта РЖД", "universal_card"),
    BusinessTravel("Деловой проездной", "business_travel"),
    RzhdBonusWithDiscount("РЖД Бонус (скидка)", "rzd_bonus_discount");

    companion object {

        /**
         * Matches the enum constant name, not the type label, and returns null instead of throwing
         * for unknown input.
         */
        fun safeValueOf(value: String): RzdCardType? {
            return values().firstOrNull { it.name == value }
        }
    }
}
