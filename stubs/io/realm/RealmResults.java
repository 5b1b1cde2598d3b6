// Stand-in for Realm's RealmResults, written for this app: the stored objects a query matched.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    RealmResults(List<E> rows) {
        super(rows);
    }

    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        Realm.delete(this);
        clear();
        return any;
    }
}
