/*
 * Converts a saved passenger between the record and the model by copying each of its eighteen
 * fields by name. map copies every field unchanged. reverseMap does the same except for email and
 * phone, where orEmpty turns null into an empty string before storing. The name fields and their
 * Translit counterparts are copied separately, so changing one does not update the other.
 */
package ru.ixmedor.data.repository.db.mapper

import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.db.model.PassengerDbModel

class PassengerDbMapper : Mapper<PassengerDbModel, PassengerModel>() {
    override fun map(value: PassengerDbModel) = PassengerModel(
        id = value.id,
        firstName = value.firstName,
        middleName = value.middleName,
        lastName = value.lastName,
        birthday = value.birthday,
        sex = value.sex,
        country = value.country,
        documentTypeText = value.documentTypeText,
        documentNum = value.documentNum,
        documentValidTill = value.documentValidTill,
        ett = value.ett,
        main = value.main,
        insurance = value.insurance,
        email = value.email,
        phone = value.phone,
        firstNameTranslit = value.firstNameTranslit,
        middleNameTranslit = value.middleNameTranslit,
        lastNameTranslit = value.lastNameTranslit
    )

    /**
     * A model with email = null is stored with an empty email, and map then returns "" rather than
     * null. After a save and load, a missing email or phone can't be told apart from an empty one.
     * The other sixteen fields, including the three Translit fields, are passed on unchanged.
     */
    override fun reverseMap(value: PassengerModel) = PassengerDbModel(
        id = value.id,
        firstName = value.firstName,
        middleName = value.middleName,
        lastName = value.lastName,
        birthday = value.birthday,
        sex = value.sex,
        country = value.country,
        documentTypeText = value.documentTypeText,
        documentNum = value.documentNum,
        documentValidTill = value.documentValidTill,
        ett = value.ett,
        main = value.main,
        insurance = value.insurance,
        email = value.email.orEmpty(),
        phone = value.phone.orEmpty(),
        firstNameTranslit = value.firstNameTranslit,
        middleNameTranslit = value.middleNameTranslit,
        lastNameTranslit = value.lastNameTranslit
    )
}
