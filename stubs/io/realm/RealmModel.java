// Stand-in for Realm Java (in-memory): the interface of every stored model.
package io.realm;

public interface RealmModel {
}
