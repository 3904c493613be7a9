// Stand-in for Realm Java's RealmList: a to-many link of a model, here a plain list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
