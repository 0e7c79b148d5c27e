/*
 * Stored Realm record pairing an insurance id and supplier with a nullable list of description URL
 * records.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.RealmList
import io.realm.RealmObject

open class ProductDescriptionDbModel(var insuranceId: Long = 0,
                                     var insuranceSupplier: String = "",
                                     var descriptionUrls: RealmList<DescriptionUrlDbModel>? = null) : RealmObject()
