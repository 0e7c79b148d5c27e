// Stand-in for Realm Java (in-memory): the base class of the stored models.
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {
    public final void deleteFromRealm() {
        Realm.Store store = Realm.store();
        store.checkInTransaction();
        synchronized (store) {
            if (!store.isManaged(this)) throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
            store.remove(Collections.singletonList(this));
        }
    }
}
