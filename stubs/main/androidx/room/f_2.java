// Stand-in for Room's InvalidationLiveDataContainer (obfuscated f_2).
package androidx.room;

public class f_2 {
    /** the database */
    public final j b;

    public f_2(j database) {
        b = database;
    }
}
