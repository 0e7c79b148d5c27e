/*
 * Maps seat categories to Russian display labels and resolves a category from either its constant
 * name or its label. Each constant keeps its label in `type`, and both companion lookups scan
 * `values()` in order, falling back to `NoValue` instead of throwing.
 */
package ru.ixmedor.data.repository.api.model

/**
 * `safeRuValueOf` compares against `type` by exact string match, so editing any label changes
 * which input strings resolve to that constant.
 */
enum class PlaceType (val type: String) {
    /**
     * `NoValue` is also the fallback for both lookups, so a result of `NoValue` cannot tell a real
     * "no type" apart from an unrecognised string.
     */
    NoValue ("Без типа"),
    SeparateCompartment("Отдельный отсек (сидячие в поездах Ласточка и Стриж)"),
    SideLowerNearRestroom("Боковое нижнее у туалета (плац)"),
    SideUpperNearRestroom("Боковое верхнее у туалета (плац)"),
    ThirdShelf("Третья полка"),
    Foldable("Откидное или неудобное"),
    Upper("Верхнее"),
    Lower("Нижнее"),
    Usual("Обычное не у стола (сидячее)"),
    LastKupeLower("Последнее купе нижнее"),
    LastKupeUpper("Последнее купе верхнее"),
    Middle("Среднее(в спальных)"),
    WithBicycle("С велосипедом (сидячие)"),
    SideLower("Боковое нижнее"),
    SideUpper("Боковое верхнее"),
    NearPlayground("Рядом с детской площадкой (сидячие в поезде Аллегро)"),
    NearTablePlayground("У стола рядом с детской площадкой (сидячие в поезде Аллегро)"),
    NearTable("У стола (сидячие)"),
    WithPets("С животными"),
    MotherAndBaby("Место матери и ребенка"),
    WithChild("Для пассажиров с детьми"),
    NearPassengersWithPets("Рядом с местами для пассажиров с животными (сидячие в поезде Аллегро)"),
    Invalids("Для инвалидов"),
    InvalidsLower("Для инвалидов (нижнее)"),
    InvalidsUpper("Для инвалидов (верхнее)"),
    Negotiations("Переговорная"),
    NearTableForward("У стола, по ходу (сидячие в поездах Сапсан, Ласточка)"),
    NearTableBackward("У стола, против хода (сидячие в поездах Сапсан, Ласточка)"),
    NoTableForward("Не у стола, по ходу (сидячие в поездах Сапсан, Ласточка)"),
    NoTableBackward("Не у стола, против хода (сидячие в поездах Сапсан, Ласточка)"),
    NoWindowForward("Без окна, по ходу (сидячие в поездах Сапсан, Ласточка)"),
    NoWindowBackward("Без окна, против хода (сидячие в поездах Сапсан, Ласточка)"),
    SingleForward("Одиночное, по ходу (сидячие в поезде Сапсан)"),
    NearRestroom("У туалета (сидячие в поезде Ласточка)"),
    FoldableNearRestroom("Откидное у туалета (сидячие в поезде Ласточка)"),
    NearRestroomAndBackward("У туалета против хода (сидячие в поезде Ласточка)"),
    NearRestroomAndForward("У туалета по ходу (сидячие в поезде Ласточка)"),
    NoTableAndNoWindow("Не у стола, без окна (сидячие в поезде Ласточка)"),
    Side("Боковое (сидячие в поезде Ласточка)"),
    UpperInTwoPlaceCompartment("Верхнее в 2-х местном купе"),
    LowerInTwoPlaceCompartment("Нижнее в 2-х местном купе"),
    LastCompartmentLowerWithHigherLevelOfNoise("Последнее купе (отсек), нижнее с повышенным уровнем шума"),
    LastCompartmentUpperWithHigherLevelOfNoise("Последнее купе (отсек), верхнее с повышенным уровнем шума"),
    WithoutPlace("Без места");

    companion object {
        /**
         * Unlike `valueOf`, which throws IllegalArgumentException on an unknown name, this returns
         * `NoValue`; matching is case-sensitive, so "Upper" gives `Upper` but "UPPER" gives
         * `NoValue`.
         */
        fun safeValueOf (value: String): PlaceType {
            return PlaceType.values().find { it.name == value } ?: NoValue
        }

        /**
         * Looks up by label rather than name; `find` returns the first match, and no two labels
         * here are equal.
         */
        fun safeRuValueOf (ruValue: String): PlaceType {
            return PlaceType.values().find { it.type == ruValue } ?: NoValue
        }
    }
}
