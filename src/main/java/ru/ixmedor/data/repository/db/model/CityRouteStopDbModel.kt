/*
 * Realm entity for one stop with coordinates, which can be traced back to the route variants that
 * list it.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

open class CityRouteStopDbModel(@PrimaryKey var id: Long = 0,
                                var ksId: Long = 0,
                                var title: String = "",
                                var lat: Double = 0.0,
                                var lon: Double = 0.0) : RealmObject() {

    /**
     * Realm fills this backlink from CityRouteVariantDbModel.stops; a stop shared by several
     * variants returns all of them.
     */
    @LinkingObjects("stops")
    val stops: RealmResults<CityRouteVariantDbModel>? = null
}
