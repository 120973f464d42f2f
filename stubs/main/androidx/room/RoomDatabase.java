// Stand-in for Room's RoomDatabase: transactions and queries on the open helper's database.
package androidx.room;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class RoomDatabase {
    /** the open database, set by the generated onOpen */
    public volatile SupportSQLiteDatabase mDatabase;
    public InvalidationTracker mInvalidationTracker;
    /** callbacks; none are added */
    public List<Object> mCallbacks;
    private SupportSQLiteOpenHelper openHelper;
    /** runs LiveData queries off the main thread */
    final Executor queryExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "room-query");
        t.setDaemon(true);
        return t;
    });

    public abstract InvalidationTracker createInvalidationTracker();

    public abstract SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration);

    public void init(DatabaseConfiguration configuration) {
        mInvalidationTracker = createInvalidationTracker();
        openHelper = createOpenHelper(configuration);
    }

    SupportSQLiteDatabase database() {
        return openHelper.getWritableDatabase();
    }

    public Cursor query(RoomSQLiteQuery query) {
        // There is no main-thread check here. Room throws on main-thread queries unless they are
        // allowed.
        return database().query(query.sql);
    }

    public SupportSQLiteStatement compileStatement(String sql) {
        return database().compileStatement(sql);
    }

    /** There are no suspending transactions here. */
    public void assertNotSuspendingTransaction() {
    }

    public void beginTransaction() {
        database().beginTransaction();
    }

    public void setTransactionSuccessful() {
        database().setTransactionSuccessful();
    }

    /** When the outermost transaction ends, the tracker looks for changed tables. */
    public void endTransaction() {
        SupportSQLiteDatabase db = database();
        db.endTransaction();
        if (!db.inTransaction()) {
            // The refresh runs on this thread before endTransaction returns. Room schedules it on
            // its query executor.
            mInvalidationTracker.refresh();
        }
    }

    public static class Builder<T extends RoomDatabase> {
        private final Context context;
        private final Class<T> klass;
        private final String name;

        Builder(Context context, Class<T> klass, String name) {
            this.context = context;
            this.klass = klass;
            this.name = name;
        }

        public T build() {
            T db;
            try {
                db = klass.cast(Class.forName(klass.getName() + "_Impl").getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("cannot find implementation for " + klass.getName(), ex);
            }
            db.init(new DatabaseConfiguration(context, name, SupportSQLiteOpenHelper::new));
            return db;
        }
    }
}
