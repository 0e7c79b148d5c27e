// Stand-in for Realm Java (in-memory): the schema of one stored class; its fields are those of the model class, so field changes return the schema as it is.
package io.realm;

public class RealmObjectSchema {
    private final Realm.Store store;
    private final Class<?> clazz;

    RealmObjectSchema(Realm.Store store, Class<?> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        return this;
    }

    /** Applies the function to every stored object of the class. */
    public RealmObjectSchema transform(Function function) {
        synchronized (store) {
            for (RealmModel object : store.objects(clazz)) function.apply(new DynamicRealmObject(object));
        }
        return this;
    }
}
