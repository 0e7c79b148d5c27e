// Stand-in for Realm Java (in-memory): a list field of a model, a plain list.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    @SuppressWarnings("unchecked")
    public boolean deleteAllFromRealm() {
        return deleteAll((Collection<Object>) this);
    }

    /** Deletes the stored objects of the list from the store, which empties the list. */
    static boolean deleteAll(Collection<Object> list) {
        Realm.Store store = Realm.store();
        store.checkInTransaction();
        if (list.isEmpty()) return false;
        List<RealmModel> removed = new ArrayList<>();
        for (Object item : list) if (item instanceof RealmModel) removed.add((RealmModel) item);
        synchronized (store) {
            store.remove(removed);
        }
        list.clear();
        return true;
    }
}
