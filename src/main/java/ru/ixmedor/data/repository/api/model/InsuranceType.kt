/*
 * Insurance product kinds named as the server names them, each with a Russian label in nameRU.
 * safeValueOf turns a product name and a transport type code into a constant and falls back to
 * Standart.
 */
package ru.ixmedor.data.repository.api.model

enum class InsuranceType(var nameRU: String) {
    Accident1("Несчастный случай, травма, смерть (дешевый)"),
    Accident2("Несчастный случай, травма, смерть (обычный)"),
    Accident3("Несчастный случай, травма, смерть (дорогой)"),
    FpcAccident("Продукт для страхования от ФПК"),
    AccidentWithFloatPremium("Продукт для страхования НС от SlTech (стоимость покрытия и премии расчитывается)"),
    FpcAccidentExt200("Расширенный продукт для страхования от ФПК"),
    DossAccidentBase("Продукт для страхования от ДОСС базовый"),
    DossAccident("Продукт для страхования от ДОСС расширенный"),
    AccidentDelayCancelWithFloatPremium("Несчастный случай, задержка, отмена"),
    Standart("Страховой продукт");

    companion object {

        /**
         * Only the bus transport type together with the name AccidentWithFloatPremium takes the
         * first branch. Any other pair is an exact, case-sensitive name match, and an unmatched
         * name gives Standart.
         */
        fun safeValueOf(value: String, trType: Int): InsuranceType {
            if ((trType == TRANSPORT_TYPE.BUS.type) && (value == "AccidentWithFloatPremium")) {
                // This overwrites the label on the shared enum constant, so every later read of
                // AccidentWithFloatPremium.nameRU returns the shorter text, whatever transport
                // type those later calls pass.
                AccidentWithFloatPremium.nameRU = "Несчастный случай"
                return AccidentWithFloatPremium
            }
            return values().firstOrNull { it.name == value } ?: return Standart
        }
    }
}
