// Stand-in for Realm Java's RealmResults: a live view of a query, re-run each time it is read, in
// Realm's sort order (nulls first; letters by alphabet, lower case just before upper case).
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final Field sortField;

    RealmResults(RealmQuery<E> query, Field sortField) {
        this.query = query;
        this.sortField = sortField;
    }

    public RealmResults<E> sort(String fieldName) {
        return new RealmResults<>(query, Realm.field(query.rowClass(), fieldName));
    }

    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        synchronized (Realm.TABLES) {
            for (E row : rows()) {
                Realm.table(row.getClass()).removeIf(stored -> stored == row);
            }
        }
        // This is true even when nothing was deleted, while Realm's returns false for empty
        // results.
        return true;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    private List<E> rows() {
        List<E> rows = query.rows();
        if (sortField != null) {
            rows.sort(Comparator.comparing(row -> (Comparable) Realm.get(sortField, row),
                    Comparator.nullsFirst(RealmResults::compareValues)));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Comparable a, Comparable b) {
        if (a instanceof String) {
            String s = (String) a;
            String t = (String) b;
            for (int i = 0; i < Math.min(s.length(), t.length()); i++) {
                int d = Integer.compare(rank(s.charAt(i)), rank(t.charAt(i)));
                if (d != 0) {
                    return d;
                }
            }
            return Integer.compare(s.length(), t.length());
        }
        return a.compareTo(b);
    }

    /** Letters sort by alphabet whatever their case, a lower case letter just before its upper case. */
    private static int rank(char c) {
        if (c < 128 && Character.isLetter(c)) {
            return 128 + (Character.toLowerCase(c) - 'a') * 2 + (Character.isUpperCase(c) ? 1 : 0);
        }
        return c < 128 ? c : c + 256;
    }
}
