package io.realm;

/**
 * Stand-in for Realm's base class of stored models; the store in Realm.java keeps subclasses by
 * their @PrimaryKey field.
 */
public abstract class RealmObject {
}
