// Stand-in for Room's InvalidationTracker: triggers mark changed tables in a log table.
package androidx.room;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class InvalidationTracker {
    /** table ids by lower-case name */
    public final Map<String, Integer> mTableIdLookup = new HashMap<>();
    public boolean mInitialized;
    /** resets the log after a refresh */
    public SupportSQLiteStatement mCleanupStatement;
    public final InvalidationLiveDataContainer mInvalidationLiveDataContainer;
    private final RoomDatabase database;
    private final String[] tableNames;
    private final Map<String, Set<String>> viewTables;
    private final List<RoomTrackingLiveData<?>> observers = new CopyOnWriteArrayList<>();

    public InvalidationTracker(RoomDatabase database, Map<String, String> shadowTables, Map<String, Set<String>> viewTables, String... tableNames) {
        this.database = database;
        this.viewTables = viewTables;
        this.tableNames = tableNames;
        for (int i = 0; i < tableNames.length; i++) {
            mTableIdLookup.put(tableNames[i].toLowerCase(Locale.US), i);
        }
        mInvalidationLiveDataContainer = new InvalidationLiveDataContainer(database);
    }

    /** One log row and three triggers per table. */
    public void syncTriggers(SupportSQLiteDatabase db) {
        // Triggers are created for every table at once. Room adds them only for tables that some
        // observer watches, and drops them when none does.
        for (int id = 0; id < tableNames.length; id++) {
            db.execSQL("INSERT OR IGNORE INTO room_table_modification_log VALUES(?, 0)", id);
            for (String op : new String[]{"INSERT", "UPDATE", "DELETE"}) {
                // DDL takes no parameters; the id is this tracker's own number
                db.execSQL("CREATE TEMP TRIGGER IF NOT EXISTS `room_table_modification_trigger_" + tableNames[id] + "_" + op
                        + "` AFTER " + op + " ON `" + tableNames[id] + "` BEGIN UPDATE room_table_modification_log"
                        + " SET invalidated = 1 WHERE table_id = " + id + " AND invalidated = 0; END");
            }
        }
    }

    /** View names become the tables they read. */
    public String[] resolveViews(String[] names) {
        List<String> tables = new ArrayList<>();
        for (String name : names) {
            Set<String> viewed = viewTables.get(name.toLowerCase(Locale.US));
            if (viewed != null) {
                tables.addAll(viewed);
            } else {
                tables.add(name);
            }
        }
        return tables.toArray(new String[0]);
    }

    /**
     * Takes the tracking LiveData itself. Room's addObserver takes an InvalidationTracker.Observer
     * that names its tables.
     */
    void addObserver(RoomTrackingLiveData<?> observer) {
        observers.add(observer);
    }

    void removeObserver(RoomTrackingLiveData<?> observer) {
        observers.remove(observer);
    }

    /** Reads and resets the log, then tells the observers of the changed tables. */
    synchronized void refresh() {
        SupportSQLiteDatabase db = database.mDatabase;
        if (!mInitialized || db == null) {
            return;
        }
        Set<String> changed = new HashSet<>();
        db.beginTransaction();
        try {
            Cursor cursor = db.query("SELECT table_id FROM room_table_modification_log WHERE invalidated = 1");
            try {
                while (cursor.moveToNext()) {
                    changed.add(tableNames[cursor.getInt(0)].toLowerCase(Locale.US));
                }
            } finally {
                cursor.close();
            }
            if (!changed.isEmpty()) {
                mCleanupStatement.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (!changed.isEmpty()) {
            // Every observer gets the full changed set. Room tells each observer only about the
            // changed tables it registered for.
            for (RoomTrackingLiveData<?> observer : observers) {
                observer.onTablesChanged(changed);
            }
        }
    }
}
