package io.realm;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import io.realm.annotations.PrimaryKey;

/**
 * Stand-in for the Realm database, which needs native libraries and a Gradle bytecode step that
 * this build does not have. One store per app: a row per value of each class's @PrimaryKey field,
 * kept in a file under the app's files directory. Rows are handed out and taken in as copies, so
 * a change reaches the store only through insertOrUpdate. Every call holds the store's lock, and
 * executeTransaction holds it for the whole transaction, so several threads may use it. As in
 * Realm, each thread has its own instance, counted up by getDefaultInstance and down by close;
 * a closed instance and its results can't be used again, and the next getDefaultInstance opens a
 * new one.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Object store = new Object();
    private static final ThreadLocal<Realm> threadInstance = new ThreadLocal<>();
    private static int openInstances;
    private static File file;
    private static HashMap<String, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private static boolean inTransaction;
    private int references;

    public static void init(Context context) {
        synchronized (store) {
            file = new File(context.getFilesDir(), "default.realm");
            tables = file.exists() ? read() : new HashMap<>();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        Realm realm = threadInstance.get();
        if (realm == null || realm.references == 0) {
            realm = new Realm();
            threadInstance.set(realm);
            synchronized (store) {
                openInstances++;
            }
        }
        realm.references++;
        return realm;
    }

    /**
     * The number of threads that hold an open instance.
     */
    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        synchronized (store) {
            return openInstances;
        }
    }

    public void close() {
        if (references > 0 && --references == 0) {
            synchronized (store) {
                openInstances--;
            }
        }
    }

    void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    /**
     * The file is written once, when the transaction ends.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (store) {
            inTransaction = true;
            try {
                transaction.execute(this);
            } finally {
                inTransaction = false;
                write();
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void insertOrUpdate(RealmObject object) {
        checkOpen();
        synchronized (store) {
            table(object.getClass()).put(primaryKey(object), copy(object));
            if (!inTransaction) {
                write();
            }
        }
    }

    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (store) {
            List<E> rows = new ArrayList<>();
            for (RealmObject row : table(clazz).values()) {
                rows.add(clazz.cast(copy(row)));
            }
            return rows;
        }
    }

    void delete(RealmObject object) {
        synchronized (store) {
            table(object.getClass()).remove(primaryKey(object));
            if (!inTransaction) {
                write();
            }
        }
    }

    static Object fieldValue(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + name + " in " + object.getClass(), e);
        }
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return fieldValue(object, field.getName());
            }
        }
        throw new IllegalArgumentException(object.getClass() + " has no @PrimaryKey field");
    }

    private static LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz.getName(), name -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot copy " + object, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, LinkedHashMap<Object, RealmObject>> read() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, LinkedHashMap<Object, RealmObject>>) in.readObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static void write() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(tables);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
