/*
 * Route option with stops, transport type and cost; it has no primary key, so it cannot be updated
 * by id.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.RealmList
import io.realm.RealmObject

open class CityRouteVariantDbModel(var routeList: RealmList<String>? = null,
                                   var transportType: Int = 0,
                                   var stops: RealmList<CityRouteStopDbModel> = RealmList(),
                                   var cost: Double = 0.0) : RealmObject()
