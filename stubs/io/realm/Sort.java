package io.realm;

/**
 * Stand-in for Realm's sort order, used by RealmQuery.findAllSorted.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
