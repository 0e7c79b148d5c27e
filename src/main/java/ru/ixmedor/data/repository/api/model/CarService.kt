/*
 * Lists the services a railway car can offer, pairing each with a Russian label for display and a
 * drawable resource for its icon. Text from the API is turned into a constant through safeValueOf.
 * That lookup compares against the constant names, not against the Russian labels.
 */
package ru.ixmedor.data.repository.api.model

import ru.ixmedor.R

enum class CarService(val type: String, val icon: Int) {
    Bedclothes("Постельное белье", R.drawable.bedclothes),
    Meal("Питание", R.drawable.meal),
    Wifi("Wifi", R.drawable.wifi),
    Tv("Телевизор", R.drawable.tv),
    HygienicKit("Санитарно-гигиенический набор", R.drawable.hygienic_kit),
    Press("Пресса", R.drawable.press),
    AirConditioning("Кондиционер", R.drawable.ac),
    BioToilet("Биотуалет", R.drawable.wc),
    Plaid("Плед", R.drawable.plaid),
    WashbasinInCompartment("Умывальник", R.drawable.wash_basin),
    ShowerRoomInCompartment("Душевая", R.drawable.shower_room),
    HygienicShower("Гигиенический душ", R.drawable.hygienic_shower),
    Socket220V("Розетка 220В", R.drawable.socket220),
    Slippers("Тапочки", R.drawable.slippers),
    PetsCarriage("Провоз домашних животных", R.drawable.pet),
    PlacesForPassengerWithBaby("Места для пассажиров с детьми", R.drawable.place_with_baby),
    Transfer("Трансфер", R.drawable.transfer),
    RestaurantCarOrBuffet("Вагон-ресторан или купе-буфет", R.drawable.buffet),
    LuggageCompartment("Купе для багажа", R.drawable.lugguage),
    /**
     * Shares its icon with ShowerRoomInCompartment, so the icon alone cannot tell these two
     * services apart.
     */
    ShowerRoomInTrain("Душевая в поезде", R.drawable.shower_room),
    Safe("Сейф", R.drawable.safe),
    ImprovedServices("Вагон с улучшенными характеристиками", R.drawable.improve),
    HighComfortWaitingRoomServices("Услуги залов повышенной комфортности", R.drawable.comfort_waiting),
    InfotainmentService("ИРС (информационно-развлекательный сервис)", R.drawable.info),
    HotDrink("Горячие напитки", R.drawable.hot_drink),
    UsbSocket("Usb розетка", R.drawable.usb),
    ;

    companion object {
        /**
         * Exact, case-sensitive match on the constant name: "Wifi" finds Wifi, while "wifi" or the
         * label "Телевизор" returns null. The standard valueOf would throw in those cases instead.
         */
        fun safeValueOf(value: String): CarService? {
            return values().find { it.name == value }
        }
    }
}
