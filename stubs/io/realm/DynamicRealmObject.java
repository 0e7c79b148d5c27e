// Stand-in for Realm Java (in-memory): a stored object seen by a migration, fields set by name.
package io.realm;

public class DynamicRealmObject {
    private final RealmModel object;

    DynamicRealmObject(RealmModel object) {
        this.object = object;
    }

    public void set(String fieldName, Object value) {
        Realm.set(Realm.field(object.getClass(), fieldName), object, value);
    }
}
