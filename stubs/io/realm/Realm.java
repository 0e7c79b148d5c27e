// Stand-in for Realm Java (in-memory): objects are kept in memory per model class, one store per Application given to init().
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stored objects are the plain model instances themselves. They sit in per-class lists of the
 * current store and are read and written through reflection on their persisted fields. Realm
 * throws when a managed object is changed outside a write transaction or used from a thread other
 * than the one that opened its instance, but nothing here stops either.
 */
public class Realm {
    private static Context application;
    private static Store current;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    /** A new Application (a new process) starts with an empty store. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != application) {
            application = app;
            current = new Store();
        }
    }

    /**
     * The configuration is kept, but nothing here reads it. Every instance opens the single store
     * of the current Application, whereas Realm opens the file, schema version and migration that
     * the default configuration names.
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Each call wraps the same store in a new instance. Unlike Realm, no instance is
     * reference-counted, and there is nothing to close.
     */
    public static synchronized Realm getDefaultInstance() {
        return new Realm(store());
    }

    static synchronized Store store() {
        if (current == null) throw new IllegalStateException("Call `Realm.init(Context)` before using Realm.");
        return current;
    }

    /** Every instance of one store shares its write lock, like Realm instances of one file. */
    public void beginTransaction() {
        if (store.writeLock.isHeldByCurrentThread()) throw new IllegalStateException("The Realm is already in a write transaction.");
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.checkInTransaction();
        store.writeLock.unlock();
    }

    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    /** Ends the write transaction. It rolls nothing back: the callers cancel only after createObject refused a key, before any change. */
    public void cancelTransaction() {
        store.checkInTransaction();
        store.writeLock.unlock();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        store.checkInTransaction();
        Field key = primaryKey(clazz);
        if (key == null) throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key.");
        synchronized (store) {
            if (store.findByKey(clazz, key, primaryKeyValue) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
            E object = newInstance(clazz);
            set(key, object, primaryKeyValue);
            store.objects(clazz).add(object);
            return object;
        }
    }

    /** Inserts the object, or updates the stored one with the same primary key; linked objects are stored too. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        store.checkInTransaction();
        if (primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        synchronized (store) {
            return store.copy(object);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.checkInTransaction();
        synchronized (store) {
            store.remove(new ArrayList<>(store.objects(clazz)));
        }
    }

    static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        private final Map<Class<?>, List<RealmModel>> objects = new HashMap<>();

        void checkInTransaction() {
            if (!writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
        }

        List<RealmModel> objects(Class<?> clazz) {
            return objects.computeIfAbsent(clazz, c -> new ArrayList<>());
        }

        Collection<Class<?>> classes() {
            return objects.keySet();
        }

        boolean isManaged(Object object) {
            for (RealmModel stored : objects(object.getClass())) if (stored == object) return true;
            return false;
        }

        RealmModel findByKey(Class<?> clazz, Field key, Object value) {
            for (RealmModel stored : objects(clazz)) if (same(get(key, stored), value)) return stored;
            return null;
        }

        @SuppressWarnings("unchecked")
        <E extends RealmModel> E copy(E object) {
            if (isManaged(object)) return object;
            Class<?> clazz = object.getClass();
            Field key = primaryKey(clazz);
            E target = key == null ? null : (E) findByKey(clazz, key, get(key, object));
            boolean isNew = target == null;
            if (isNew) target = (E) newInstance(clazz);
            for (Field field : persistedFields(clazz)) {
                Object value = get(field, object);
                if (value == null && field.getType() == RealmList.class) value = new RealmList<>();
                set(field, target, copyValue(value));
            }
            if (isNew) objects(clazz).add(target);
            return target;
        }

        private Object copyValue(Object value) {
            if (value instanceof RealmModel) return copy((RealmModel) value);
            if (!(value instanceof RealmList)) return value;
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) value) list.add(copyValue(item));
            return list;
        }

        /** Removes the objects and every link to them, as a delete does in Realm. */
        void remove(Collection<? extends RealmModel> removed) {
            if (removed.isEmpty()) return;
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            gone.addAll(removed);
            for (List<RealmModel> list : objects.values()) list.removeIf(gone::contains);
            for (List<RealmModel> list : objects.values()) {
                for (RealmModel stored : list) {
                    for (Field field : persistedFields(stored.getClass())) {
                        Object value = get(field, stored);
                        if (value instanceof RealmList) ((RealmList<?>) value).removeIf(gone::contains);
                        else if (value != null && gone.contains(value)) set(field, stored, null);
                    }
                }
            }
        }
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : persistedFields(clazz)) if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        return null;
    }

    static List<Field> persistedFields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, Realm::readPersistedFields);
    }

    private static List<Field> readPersistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class) || field.isAnnotationPresent(LinkingObjects.class)) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : persistedFields(clazz)) if (field.getName().equals(name)) return field;
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Equality of stored values; numbers compare by value whatever their boxed type. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create " + clazz.getName(), e);
        }
    }
}
