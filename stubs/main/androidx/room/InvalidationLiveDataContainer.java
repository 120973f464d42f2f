// Stand-in for Room's InvalidationLiveDataContainer.
package androidx.room;

public class InvalidationLiveDataContainer {
    public final RoomDatabase mDatabase;

    public InvalidationLiveDataContainer(RoomDatabase database) {
        mDatabase = database;
    }
}
