// Stand-in for Realm's RealmModel, written for this app: marker for classes that can be stored.
package io.realm;

public interface RealmModel {
}
