// Stand-in for Room's RoomTrackingLiveData: runs its query when active and when its tables change.
package androidx.room;

import androidx.lifecycle.LiveData;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

public class RoomTrackingLiveData<T> extends LiveData<T> {
    private final RoomDatabase database;
    private final Callable<T> compute;
    private final String[] tables;

    /**
     * The container is ignored, so Room's invalidation container never holds this live data.
     */
    public RoomTrackingLiveData(RoomDatabase database, InvalidationLiveDataContainer container, Callable<T> compute, String[] tables) {
        this.database = database;
        this.compute = compute;
        this.tables = tables;
    }

    /**
     * Every activation requeries, where Room recomputes only after an invalidation.
     */
    @Override
    protected void onActive() {
        database.mInvalidationTracker.addObserver(this);
        requery();
    }

    @Override
    protected void onInactive() {
        database.mInvalidationTracker.removeObserver(this);
    }

    void onTablesChanged(Set<String> changed) {
        for (String table : tables) {
            if (changed.contains(table.toLowerCase(Locale.US))) {
                requery();
                return;
            }
        }
    }

    private void requery() {
        database.queryExecutor.execute(() -> {
            try {
                postValue(compute.call());
            } catch (Exception ex) {
                throw new RuntimeException("Exception while computing database live data.", ex);
            }
        });
    }
}
