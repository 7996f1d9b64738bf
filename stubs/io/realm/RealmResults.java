package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Stand-in for Realm's query results: a list of copies of the matching rows of the store in
 * Realm.java, which can delete those rows from it. Once its Realm is closed, its rows can't be
 * read.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm, Collection<E> rows) {
        super(rows);
        this.realm = realm;
    }

    @Override
    public int size() {
        realm.checkOpen();
        return super.size();
    }

    @Override
    public E get(int index) {
        realm.checkOpen();
        return super.get(index);
    }

    @Override
    public Iterator<E> iterator() {
        realm.checkOpen();
        return super.iterator();
    }

    public boolean deleteAllFromRealm() {
        for (E row : this) {
            realm.delete(row);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
