/*
 * Realm entity for one ticket in a city order, holding its route variant and cost.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

open class CityOrderTicketDbModel(@PrimaryKey var id: Long = 0.toLong(),
                                  var num: Long = 0,
                                  var route: CityRouteVariantDbModel? = null,
                                  var cost: Double = 0.0) : RealmObject() {

    /**
     * Realm fills this read-only backlink with the orders whose tickets list holds this ticket. It
     * stays null on unmanaged objects.
     */
    @LinkingObjects("tickets")
    val tickets: RealmResults<CityOrderDbModel>? = null
}
