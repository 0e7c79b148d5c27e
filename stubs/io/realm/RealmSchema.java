// Stand-in for Realm Java (in-memory): the classes held by the store, by simple name.
package io.realm;

public class RealmSchema {
    private final Realm.Store store;

    RealmSchema(Realm.Store store) {
        this.store = store;
    }

    /** Null for a class the store does not hold. */
    public RealmObjectSchema get(String className) {
        synchronized (store) {
            for (Class<?> clazz : store.classes()) {
                if (clazz.getSimpleName().equals(className)) return new RealmObjectSchema(store, clazz);
            }
        }
        return null;
    }
}
