// Stand-in for Realm Java (in-memory): sort order of a query.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
