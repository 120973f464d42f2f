// Stand-in for Room's EntityDeletionOrUpdateAdapter (obfuscated b_2); only its query is used.
package androidx.room;

public abstract class b_2<T> extends q {
    public b_2(j database) {
        super(database);
    }
}
