// Stand-in for Realm's RealmObject, written for this app: base class of the stored models (kept by Java serialization).
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements RealmModel, Serializable {
    private static final long serialVersionUID = 1L;
}
