// Stand-in for androidx.sqlite's SupportSQLiteOpenHelper (obfuscated c_2), over the framework SQLiteOpenHelper.
package androidx.h.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class c_2 {
    /** Makes an open helper from a configuration. */
    public interface Factory {
        c_2 a(b_2 configuration);
    }

    /** Open callbacks; the schema version is fixed at 1. */
    public abstract static class Callback {
        public abstract void onCreate(androidx.h.a.b_2 db);

        public abstract void onOpen(androidx.h.a.b_2 db);
    }

    /** Configuration: context, database name, callback. */
    public static class b_2 {
        public final Context a;
        public final String b;
        public final Callback c;

        public b_2(Context context, String name, Callback callback) {
            a = context;
            b = name;
            c = callback;
        }

        /** Configuration.Builder */
        public static class a_2 {
            public Context a;
            public String b;
            public Callback c;

            public a_2(Context context) {
                a = context;
            }
        }
    }

    private final SQLiteOpenHelper helper;
    private androidx.h.a.b_2 database;

    public c_2(b_2 configuration) {
        helper = new SQLiteOpenHelper(configuration.a, configuration.b, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                configuration.c.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // the version is fixed at 1, so this never runs
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                configuration.c.onOpen(wrap(db));
            }
        };
    }

    private synchronized androidx.h.a.b_2 wrap(SQLiteDatabase db) {
        if (database == null || database.db != db) {
            database = new androidx.h.a.b_2(db);
        }
        return database;
    }

    public androidx.h.a.b_2 getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }
}
