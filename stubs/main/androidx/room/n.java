// Stand-in for Room's RoomTrackingLiveData (obfuscated n): runs its query when active and when its tables change.
package androidx.room;

import androidx.lifecycle.LiveData;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

public class n<T> extends LiveData<T> {
    private final j database;
    private final Callable<T> compute;
    private final String[] tables;

    public n(j database, f_2 container, Callable<T> compute, String[] tables) {
        this.database = database;
        this.compute = compute;
        this.tables = tables;
    }

    @Override
    protected void onActive() {
        database.e.addObserver(this);
        requery();
    }

    @Override
    protected void onInactive() {
        database.e.removeObserver(this);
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
