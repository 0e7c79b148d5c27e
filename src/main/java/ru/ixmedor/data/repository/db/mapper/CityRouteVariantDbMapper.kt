/*
 * Converts route variants between the Realm model and CityRouteVariantModel. Stops go through
 * CityRouteStopDbMapper, and lists are converted between RealmList and ArrayList.
 */
package ru.ixmedor.data.repository.db.mapper

import io.realm.RealmList
import ru.ixmedor.data.Mapper
import ru.ixmedor.data.model.CityRouteVariantModel
import ru.ixmedor.data.repository.db.model.CityRouteVariantDbModel
import unnamed.toArrayList
import unnamed.toRealmList

class CityRouteVariantDbMapper : Mapper<CityRouteVariantDbModel, CityRouteVariantModel>() {
    /**
     * A null routeList becomes an empty list. The third constructor argument is always a new empty
     * ArrayList, because nothing stored feeds it.
     */
    override fun map(value: CityRouteVariantDbModel): CityRouteVariantModel =

            CityRouteVariantModel((value.routeList ?: emptyList()).toList().toArrayList(),
            value.transportType,
            ArrayList(),
            CityRouteStopDbMapper().map(value.stops.toList()).toArrayList(),
            value.cost)

    override fun reverseMap(value: CityRouteVariantModel): CityRouteVariantDbModel =
            CityRouteVariantDbModel(RealmList<String>().apply {
                addAll(value.routeList)
            },
                    value.transportType,
                    CityRouteStopDbMapper().reverseMap(value.stops.toList()).toRealmList(),
                    value.cost)
}
