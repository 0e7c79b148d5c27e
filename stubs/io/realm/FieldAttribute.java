// Stand-in for Realm Java (in-memory): field attribute used by migrations.
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
