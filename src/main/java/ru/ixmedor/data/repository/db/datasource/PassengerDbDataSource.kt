/*
 * Stores, queries and deletes passengers in the default Realm, converting between PassengerModel
 * and PassengerDbModel. One Realm instance, taken when the object is built, serves every method.
 * checkPassengers replaces the whole table by calling clearPassengers, then storePassenger once
 * per element. Reads go through PassengerDbMapper. Deletes run inside explicit begin/commit
 * transactions.
 */
package ru.ixmedor.data.repository.db.datasource

import io.reactivex.Observable
import io.realm.Realm
import io.realm.Sort
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.datasourceInterface.PassengerInterface
import ru.ixmedor.data.repository.db.mapper.PassengerDbMapper
import ru.ixmedor.data.repository.db.model.PassengerDbModel

class PassengerDbDataSource : PassengerInterface {
    private var realm: Realm = Realm.getDefaultInstance()
    private var passengerMapper = PassengerDbMapper()

    /**
     * Null email or phone is stored as an empty string. Every other field is passed to
     * PassengerDbModel.create unchanged.
     */
    override fun storePassenger(passenger: PassengerModel) {
        PassengerDbModel.create(realm,
                passenger.id,
                passenger.firstName,
                passenger.middleName,
                passenger.lastName,
                passenger.birthday,
                passenger.sex,
                passenger.country,
                passenger.documentTypeText,
                passenger.documentNum,
                passenger.documentValidTill,
                passenger.ett,
                passenger.main,
                passenger.insurance,
                passenger.email ?: "",
                passenger.phone ?: "",
                passenger.firstNameTranslit,
                passenger.middleNameTranslit,
                passenger.lastNameTranslit
        )
    }

    /**
     * An empty list leaves the stored passengers untouched. Otherwise all rows are deleted first
     * and each passenger is then written, so the table ends up holding only the new list.
     */
    fun checkPassengers(newPassengers: List<PassengerModel>) {
        if (newPassengers.isNotEmpty()) {
            clearPassengers()
            for(passenger in newPassengers) {
                storePassenger(passenger)
            }
        }
    }

    /**
     * The main filter takes precedence: with main = 1 and id = "42", only the main = 1 query runs.
     * If both are null, the result is an empty list.
     */
    fun getPassengerFromRealm(id: String?, main: Int?): List<PassengerModel> {
        return if (main != null) {
            realm.where(PassengerDbModel::class.java).equalTo("main", main)
                    .findAll().map { passengerMapper.map(it) }
        } else if (id != null) {
            // The id string is parsed with toLong, so a non-numeric id throws
            // NumberFormatException.
            realm.where(PassengerDbModel::class.java).equalTo("id", id.toLong())
                    .findAll().map { passengerMapper.map(it) }
        } else {
            emptyList()
        }
    }

    override fun getPassengersFromRealm(): Observable<List<PassengerModel>> {
        // The query runs as soon as the method is called. The Observable then emits that single
        // result, sorted by firstName ascending and mapped as one list.
        return Observable.just(realm.where(PassengerDbModel::class.java).sort("firstName", Sort.ASCENDING).findAll())
                .map { passengerMapper.map(it) }
    }

    fun deletePassenger(id: String) {
        realm.beginTransaction()
        // The id is parsed as an Int before widening to Long, so an id above Int.MAX_VALUE, such
        // as "3000000000", throws NumberFormatException.
        realm.where(PassengerDbModel::class.java).equalTo("id", id.toInt().toLong()).sort("firstName", Sort.ASCENDING).findAll().deleteAllFromRealm()
        realm.commitTransaction()
    }

    fun clearPassengers() {
        realm.beginTransaction()
        // Removes every PassengerDbModel object inside one transaction.
        realm.delete(PassengerDbModel::class.java)
        realm.commitTransaction()
    }
}
