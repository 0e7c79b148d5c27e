// Stand-in for Realm Java (in-memory): the Kotlin extension that creates an object of a reified model class.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel

inline fun <reified T : RealmModel> Realm.createObject(primaryKeyValue: Any?): T =
    createObject(T::class.java, primaryKeyValue)
