/*
 * Holds the shared Realm configuration for the main database. It combines the file name, the
 * schema version and BaseMigration.
 */
package ru.ixmedor.data.repository.db.provider

import io.realm.RealmConfiguration

class RealmModule {
    companion object AppModule {

        /**
         * Название основной БД
         */
        const val BASE_NAME = "default.realm"

        /**
         * Версия основной БД
         */
        const val BASE_VERSION = 17L

        /**
         * Настройки для основной БД
         */
        val appRealmConfigBuilder = RealmConfiguration.Builder()
            .name(BASE_NAME)
            .schemaVersion(BASE_VERSION)
            .migration(BaseMigration())

        /**
         * If a migration is needed, this configuration deletes and recreates the Realm file.
         */
        val appRealmConfig = appRealmConfigBuilder
            .deleteRealmIfMigrationNeeded()
            .build()
    }
}
