/*
 * Realm-stored record pairing a description with a URL under an insurance id. It has no primary
 * key, so several rows may share the same insuranceId and values.
 */
package ru.ixmedor.data.repository.db.model

import io.realm.RealmObject

open class DescriptionUrlDbModel(
    insuranceId: Long = 0,
    description: String = "",
    url: String = ""
) : RealmObject() {

    var insuranceId: Long = 0
        get() = field
        set(value) {
            field = value
        }

    var description: String = ""
        get() = field
        set(value) {
            field = value
        }

    var url: String = ""
        get() = field
        set(value) {
            field = value
        }

    /**
     * Constructor parameters are not properties, so init copies them in. Because every parameter
     * has a default, Realm gets the no-argument constructor it needs.
     */
    init {
        this.insuranceId = insuranceId;
        this.description = description;
        this.url = url;
    }
}
