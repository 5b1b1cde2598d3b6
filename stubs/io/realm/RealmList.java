// Stand-in for Realm's RealmList, written for this app: a plain serializable list held by model objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;
}
