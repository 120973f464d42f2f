// Stand-in for Room's DatabaseConfiguration.
package androidx.room;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class DatabaseConfiguration {
    public final SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory;
    public final Context context;
    public final String name;

    /**
     * Room's constructor takes many more settings; only these three exist here.
     */
    public DatabaseConfiguration(Context context, String name, SupportSQLiteOpenHelper.Factory factory) {
        sqliteOpenHelperFactory = factory;
        this.context = context;
        this.name = name;
    }
}
