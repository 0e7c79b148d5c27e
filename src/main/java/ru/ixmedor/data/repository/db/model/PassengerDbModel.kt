/*
 * Defines the stored shape of a passenger record in a Realm database and a factory that writes
 * one. The class is open and every constructor parameter has a default, so Realm can subclass it
 * and build it with no arguments. The companion's create runs one whole write transaction on the
 * given Realm: it creates the row by primary key, copies every argument onto it and commits.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.kotlin.createObject

open class PassengerDbModel(
        @PrimaryKey var id: Long? = 0,
        var firstName: String = "",
        var middleName: String = "",
        var lastName: String = "",
        var birthday: String = "",
        var sex: Int = 1,
        var country: String = "",
        var documentTypeText: String = "",
        var documentNum: String = "",
        var documentValidTill: String? = null,
        var ett: String? = "",
        var main: Int? = 0,
        var insurance: Int = 0,
        var email: String = "",
        var phone: String = "",
        var firstNameTranslit:String? = null,
        var middleNameTranslit:String? = null,
        var lastNameTranslit:String? = null
) : RealmObject() {

        companion object {
                /**
                 * Opens and commits its own transaction, so call it on a Realm that is not already
                 * inside a write; the caller keeps ownership of that Realm and must keep it open
                 * while using the result.
                 */
                fun create(realm: Realm,
                           id: Long?,
                           firstName: String,
                           middleName: String,
                           lastName: String,
                           birthday: String,
                           sex: Int,
                           country: String,
                           documentTypeText: String,
                           documentNum: String,
                           documentValidTill: String?,
                           ett: String?,
                           main: Int?,
                           insurance: Int,
                           email: String,
                           phone: String,
                           firstNameTranslit:String?,
                           middleNameTranslit:String?,
                           lastNameTranslit:String?): PassengerDbModel {
                        realm.beginTransaction()
                        // The primary key is fixed at creation; an id already stored makes this
                        // throw, after cancelling the write. A null id is accepted because the key
                        // is nullable, but only one row may hold it.
                        val passenger = try { realm.createObject<PassengerDbModel>(id) } catch (e: Exception) { realm.cancelTransaction(); throw e }
                        // These assignments go to the managed object inside the same transaction,
                        // so each value is written to the database, not to a detached copy.
                        passenger.firstName = firstName
                        passenger.middleName = middleName
                        passenger.lastName = lastName
                        passenger.birthday = birthday
                        passenger.sex = sex
                        passenger.country = country
                        passenger.documentTypeText = documentTypeText
                        passenger.documentNum = documentNum
                        passenger.documentValidTill = documentValidTill
                        passenger.ett = ett
                        passenger.main = main
                        passenger.insurance = insurance
                        passenger.email = email
                        passenger.phone = phone
                        passenger.firstNameTranslit = firstNameTranslit
                        passenger.middleNameTranslit = middleNameTranslit
                        passenger.lastNameTranslit = lastNameTranslit
                        // Only after this commit do other Realm instances see the new row.
                        realm.commitTransaction()
                        // The returned object is managed: reads reflect stored values, and
                        // changing its fields later needs another write transaction.
                        return passenger
                }
        }
}
