/*
 * Holds one passenger of an order, tied to it by orderId, with name, birthday, sex, document and
 * contact data; only the document expiry and transliterated names may be null.
 */
package ru.ixmedor.data.model

class OrderPassengerModel (
    var id: Long,
    var orderId: Long,
    var firstname: String,
    var middlename: String,
    var lastname: String,
    var birthday: String,
    var sex: Int,
    var documentTypeText: String,
    var documentNum: String,
    var documentValidTill: String? = null,
    var email: String,
    var phone: String,
    var firstnameTranslit: String? = null,
    var middlenameTranslit: String? = null,
    var lastnameTranslit: String? = null
)
