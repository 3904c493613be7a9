// Stand-in for Realm Java's Realm (io.realm), whose library needs Android's native code. One in-memory
// store per process, emptied by Realm.init. Rows are instances of the model classes: queries hand out
// the stored instances, so setters on them persist. copyToRealmOrUpdate upserts by the @PrimaryKey field,
// deeply: a linked object with a primary key is upserted too and linked as the one stored row, one
// without is stored anew. Fields are read and written by name through reflection; @Ignore fields are not
// stored. Writes happen inside a transaction, which one thread at a time holds.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static final Realm INSTANCE = new Realm();
    static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static ReentrantLock writeLock = new ReentrantLock();

    /**
     * Realm's init keeps the stored data, while this one drops every row and the lock of any open
     * transaction.
     */
    public static void init(Context context) {
        synchronized (TABLES) {
            TABLES.clear();
            writeLock = new ReentrantLock();
        }
    }

    /**
     * One shared object serves every thread, while Realm's getDefaultInstance gives a per-thread
     * instance that must be closed.
     */
    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writeLock.lock();
    }

    public void commitTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        writeLock.unlock();
    }

    public boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    public <E> E copyToRealm(E object) {
        return copy(object, false);
    }

    public <E> E copyToRealmOrUpdate(E object) {
        if (primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key");
        }
        return copy(object, true);
    }

    public <E> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    @SuppressWarnings("unchecked")
    private <E> E copy(E object, boolean update) {
        checkInTransaction();
        synchronized (TABLES) {
            return (E) store(object, update, new IdentityHashMap<>());
        }
    }

    static void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static List<Object> table(Class<?> clazz) {
        return TABLES.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private static Object store(Object object, boolean update, Map<Object, Object> done) {
        if (!(object instanceof RealmObject)) {
            return object;
        }
        if (done.containsKey(object)) {
            return done.get(object);
        }
        Class<?> clazz = object.getClass();
        List<Object> rows = table(clazz);
        Object target = null;
        for (Object row : rows) {
            if (row == object) {
                target = row;
            }
        }
        Field key = primaryKey(clazz);
        if (target == null && key != null) {
            Object id = get(key, object);
            for (Object row : rows) {
                if (Objects.equals(get(key, row), id)) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + id);
                    }
                    target = row;
                }
            }
        }
        if (target == null) {
            try {
                java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                target = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            rows.add(target);
        }
        done.put(object, target);
        for (Field field : fields(clazz)) {
            Object value = get(field, object);
            if (value instanceof List) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (List<?>) value) {
                    list.add(store(item, true, done));
                }
                value = list;
            } else {
                value = store(value, true, done);
            }
            set(field, target, value);
        }
        // Queries hand out this stored row, so setters on it change the store even outside a
        // transaction, where Realm's managed objects throw IllegalStateException.
        return target;
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isAnnotationPresent(Ignore.class) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
