// Stand-in for Realm Java (in-memory): a migration; a fresh in-memory store never needs one.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
