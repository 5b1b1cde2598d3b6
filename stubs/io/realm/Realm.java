// Stand-in for Realm, written for this app: keeps the stored objects in memory and writes them all
// (Java serialization) to the configured file in the app's files folder on every commit.
package io.realm;

import android.content.Context;
import io.realm.annotations.PrimaryKey;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps every stored object in one static in-memory list that all instances share. It reads that
 * list back from the configured file when the default configuration is set, and rewrites the whole
 * file on each commit. Unlike Realm, nothing is rolled back, and writes made outside a transaction
 * are allowed.
 */
public class Realm implements Closeable {
    private static final Object LOCK = new Object();
    private static File filesDir;
    private static RealmConfiguration configuration;
    private static ArrayList<RealmModel> rows = new ArrayList<>();

    public static void init(Context context) {
        synchronized (LOCK) {
            filesDir = context.getFilesDir();
        }
    }

    @SuppressWarnings("unchecked")
    public static void setDefaultConfiguration(RealmConfiguration config) {
        synchronized (LOCK) {
            configuration = config;
            File file = new File(filesDir, config.name);
            if (!file.exists()) {
                rows = new ArrayList<>();
                return;
            }
            try (InputStream in = new FileInputStream(file)) {
                rows = (ArrayList<RealmModel>) readObject(in);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * Empty in this stub, so there is no write lock and no transaction state, unlike Realm.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        synchronized (LOCK) {
            try (OutputStream out = new FileOutputStream(new File(filesDir, configuration.name))) {
                writeObject(out, rows);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void close() {
    }

    /**
     * Adds the copy even when an object with the same primary key is already stored, where Realm
     * throws.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        E copy = copyOf(object);
        synchronized (LOCK) {
            rows.add(copy);
        }
        return copy;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        E copy = copyOf(object);
        Field key = primaryKey(object.getClass());
        synchronized (LOCK) {
            for (int i = 0; i < rows.size(); i++) {
                RealmModel row = rows.get(i);
                if (row.getClass() == copy.getClass() && Objects.equals(get(key, row), get(key, copy))) {
                    rows.set(i, copy);
                    return copy;
                }
            }
            rows.add(copy);
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        List<E> matching = new ArrayList<>();
        synchronized (LOCK) {
            for (RealmModel row : rows) {
                if (row.getClass() == clazz) {
                    matching.add((E) row);
                }
            }
        }
        return new RealmQuery<>(matching);
    }

    static void delete(List<?> gone) {
        synchronized (LOCK) {
            rows.removeIf(row -> gone.stream().anyMatch(g -> g == row));
        }
    }

    static Object read(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return get(field, object);
                }
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + object.getClass().getName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field");
    }

    private static Object get(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copyOf(E object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeObject(bytes, object);
            return (E) readObject(new ByteArrayInputStream(bytes.toByteArray()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void writeObject(OutputStream out, Object object) throws IOException {
        ObjectOutputStream stream = new ObjectOutputStream(out);
        stream.writeObject(object);
        stream.flush();
    }

    // Robolectric loads the app in its own class loader, so classes are resolved through this one.
    private static Object readObject(InputStream in) throws IOException {
        ObjectInputStream stream = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
                return Class.forName(desc.getName(), false, Realm.class.getClassLoader());
            }
        };
        try {
            return stream.readObject();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
