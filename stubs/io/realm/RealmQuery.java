// Stand-in for Realm's RealmQuery, written for this app: filters and sorts the stored objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Unlike Realm, whose results update live, findAll returns a fixed list of the rows as already
 * filtered.
 */
public class RealmQuery<E extends RealmModel> {
    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = new ArrayList<>(rows);
    }

    public RealmQuery<E> equalTo(String field, String value) {
        rows.removeIf(row -> !Objects.equals(Realm.read(row, field), value));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort order) {
        Comparator<E> byField = Comparator.comparing(
                row -> (Comparable) Realm.read(row, field), Comparator.nullsFirst(Comparator.naturalOrder()));
        rows.sort(order == Sort.DESCENDING ? byField.reversed() : byField);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }
}
