package ru.ixmedor.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TripTicketApiModel(
    @Expose
    @SerializedName("id")
    var id: Long,
    @Expose
    @SerializedName("id_trip")
    var tripId: Long,
    @Expose
    @SerializedName("id_passenger")
    var passengerId: Long,
    @Expose
    @SerializedName("carriage_num")
    var carriageNum: String?,
    @Expose
    @SerializedName("carriage_type")
    var carriageType: String?,
    @Expose
    @SerializedName("place_num")
    var placeNum: String?,
    @Expose
    @SerializedName("place_type")
    var placeType: String?,
    @Expose
    @SerializedName("service_class")
    var serviceClass: String?,
    @Expose
    @SerializedName("carrier")
    var carrier: String?,
    @Expose
    @SerializedName("cabin_gender_kind")
    var cabinGenderKind: String?,
    @Expose
    @SerializedName("ett")
    var ett: String, // Сквозной транспортный идентификатор – код 10 знаков, сгенерированный по правилам ЦЖП и распечатанный на посадочных билетах пассажиров. Не заполнен, в случае если посадочные талоны еще не напечатаны.
    @Expose
    @SerializedName("ticket_code")
    var ticketCode: String, // А/Ж тип квитанции
    @Expose
    @SerializedName("ticket_type_text")
    var ticketTypeText: String, // Текстовое представление типа квитанции
    @Expose
    @SerializedName("tariff_name")
    var tariffName: String?,
    @Expose
    @SerializedName("cost")
    var cost: Double, // Стоимость итоговая со всеми сборами
    @Expose
    @SerializedName("commission")
    var commission: Double, // вознаграждение
    @Expose
    @SerializedName("reject_bedding")
    var rejectBedding: Int, // Отказ от белья (1 - есть возможность, 0 - нельзя)
    @Expose
    @SerializedName("insurance")
    var insurance: Any,
    @Expose
    @SerializedName("discount_type")
    var discountType: String?,
    @Expose
    @SerializedName("discount_desc")
    var discountDesc: String?, // Дополнительное описание скидки (Серийный номер или Справка об инвалидности для "дети инвалиды")
    @Expose
    @SerializedName("transit_document")
    var transitDocument: Int, // Кол-во транзитных документов (0 - не требуется)
    @Expose
    @SerializedName("transit_permission")
    var transitPermission: String, // Разрешение на транзит
    @Expose
    @SerializedName("has_electronic_registration")
    var hasElectronicRegistration: Int, // Электронная регистраци и есть (требуется и доступна для данного типа доступна)
    @Expose
    @SerializedName("electronic_registration")
    var electronicRegistration: Int, // Показывает, дублирована ли уже данная квитанция по ЭТТ? (0/1)
    @Expose
    @SerializedName("electronic_registration_status")
    var electronicRegistrationStatus: String?, // Если (has_electronic_registration = 1) && (electronic_registration = 1) - то здесь закодирован ETT, если ETT пока не создан - то этот параметр пустой.
    @Expose
    @SerializedName("returned")
    var returned: Int, // был возврат: 0 не был, 1 - частичный, 2 - полный
    @Expose
    @SerializedName("returned_order_item_id")
    var returnedOrderItemId: String?, // id элемента заказа в случае "частичного возврата", пустой значит возврат по всему заказу
    @Expose
    @SerializedName("can_return")
    var canReturn: Int?,
    @Expose
    @SerializedName("return_in_process")
    var returnInProcess: Int?,
    @Expose
    @SerializedName("blank_ids")
    var blankIds: String?
)
