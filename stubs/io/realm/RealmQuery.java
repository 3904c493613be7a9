// Stand-in for Realm Java's RealmQuery: conditions on fields named as in the model classes.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = Realm.field(clazz, fieldName);
        // A field that is not a String never matches here, while Realm throws on the type
        // mismatch.
        conditions.add(row -> Objects.equals(Realm.get(field, row), value));
        return this;
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        Field field = Realm.field(clazz, fieldName);
        // A null value throws NullPointerException here, while Realm leaves null rows out.
        conditions.add(row -> ((Number) Realm.get(field, row)).intValue() > value);
        return this;
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return new RealmResults<>(this, Realm.field(clazz, fieldName));
    }

    Class<E> rowClass() {
        return clazz;
    }

    @SuppressWarnings("unchecked")
    List<E> rows() {
        List<E> rows = new ArrayList<>();
        synchronized (Realm.TABLES) {
            for (Object row : Realm.table(clazz)) {
                if (conditions.stream().allMatch(c -> c.test(row))) {
                    rows.add((E) row);
                }
            }
        }
        return rows;
    }
}
