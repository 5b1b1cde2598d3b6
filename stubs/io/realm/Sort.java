// Stand-in for Realm's Sort, written for this app: sort order for RealmQuery.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
