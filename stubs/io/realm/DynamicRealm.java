// Stand-in for Realm Java (in-memory): the realm a migration sees; a fresh in-memory store never migrates.
package io.realm;

public class DynamicRealm {
    private final Realm.Store store;

    DynamicRealm(Realm.Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }
}
