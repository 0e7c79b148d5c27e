/*
 * Upgrades the schema of an existing Realm file when it is opened with a newer schema version, by
 * adding and replacing fields on stored model classes. Realm calls migrate with the version stored
 * in the file. Only the branch equal to oldVersion runs, and newVersion is not read.
 */
package ru.ixmedor.data.repository.db.provider

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class BaseMigration : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        if (oldVersion == 0L) {
            // The field is required, so transform gives every existing object an empty string for
            // it.
            schema.get("InsuranceDbModel")!!
                .addField("insurancePackage", String::class.java, FieldAttribute.REQUIRED)
                .transform { it.set("insurancePackage", "") }
        } else if (oldVersion == 1L) {
            // cityPassCount is made nullable so that existing orders can hold no value. Each list
            // field links to another model class fetched from the same schema.
            schema.get("OrderDBModel")!!
                .addField("cityPassCount", Int::class.java).setNullable("cityPassCount", true)
                .addField("cardHash", String::class.java)
                .addField("cardPan", String::class.java)
                .addField("email", String::class.java)
                .addRealmListField("trips", schema.get("TripDBModel"))
                .addRealmListField("passengers", schema.get("OrderPassengerDbModel"))
                .addRealmListField("tripTickets", schema.get("TripTicketDbModel"))
                .addRealmListField("insurance", schema.get("InsuranceDbModel"))
                .addRealmListField("cityTickets", schema.get("CityOrderTicketDbModel"))

            schema.get("InsuranceDbModel")!!
                .addRealmObjectField("productDescription", schema.get("ProductDescriptionDbModel"))

            schema.get("ProductDescriptionDbModel")!!
                .addRealmListField("descriptionUrls", schema.get("DescriptionUrlDbModel"))

            // The old insurance field and its stored values are dropped and replaced by a list of
            // Long values.
            schema.get("TripTicketDbModel")!!
                .removeField("insurance")
                .addRealmListField("insurance", Long::class.java)
                .setNullable("insurance", true)
        } else if (oldVersion == 15L) {
            // Only files stored at version 15 get this field.
            schema.get("InsuranceDbModel")!!
                .addField("insurancePackageName", String::class.java)
        }
    }
}
