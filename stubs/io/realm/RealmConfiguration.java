package io.realm;

/**
 * Stand-in for Realm's configuration: the store in Realm.java has one fixed file, so there is
 * nothing to configure.
 */
public class RealmConfiguration {

    public static class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
