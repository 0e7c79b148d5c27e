/*
 * Realm entity for a city order, keyed by id, which owns its tickets through a list that each
 * ticket links back to.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Dates and texts are strings with empty defaults, so unset values read as empty rather than null.
 */
open class CityOrderDbModel(@PrimaryKey var id: Long = 0,
                            var passCount: Int = 0,
                            var email: String = "",
                            var payDate: String = "",
                            var updatedAt: String = "",
                            var createdAt: String = "",
                            var urlPay: String = "",
                            var error: String = "",
                            var tickets: RealmList<CityOrderTicketDbModel> = RealmList()) : RealmObject()
