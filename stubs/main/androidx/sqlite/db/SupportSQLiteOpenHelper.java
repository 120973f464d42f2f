// Stand-in for androidx.sqlite's SupportSQLiteOpenHelper, over the framework SQLiteOpenHelper.
package androidx.sqlite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SupportSQLiteOpenHelper {
    /** Makes an open helper from a configuration. */
    public interface Factory {
        SupportSQLiteOpenHelper create(Configuration configuration);
    }

    /** Open callbacks; the schema version is fixed at 1. */
    public abstract static class Callback {
        public abstract void onCreate(SupportSQLiteDatabase db);

        public abstract void onOpen(SupportSQLiteDatabase db);
    }

    /** Configuration: context, database name, callback. */
    public static class Configuration {
        public final Context context;
        public final String name;
        public final Callback callback;

        public Configuration(Context context, String name, Callback callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }

        /**
         * This builder has no setters or build method, unlike the library's, so a Configuration
         * comes only from its constructor.
         */
        public static class Builder {
            public Context mContext;
            public String mName;
            public Callback mCallback;

            public Builder(Context context) {
                mContext = context;
            }
        }
    }

    private final SQLiteOpenHelper helper;
    private SupportSQLiteDatabase database;

    public SupportSQLiteOpenHelper(Configuration configuration) {
        helper = new SQLiteOpenHelper(configuration.context, configuration.name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                configuration.callback.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // the version is fixed at 1, so this never runs
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                configuration.callback.onOpen(wrap(db));
            }
        };
    }

    private synchronized SupportSQLiteDatabase wrap(SQLiteDatabase db) {
        if (database == null || database.db != db) {
            database = new SupportSQLiteDatabase(db);
        }
        return database;
    }

    /**
     * Only a writable database is offered; there is no getReadableDatabase or close.
     */
    public SupportSQLiteDatabase getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }
}
