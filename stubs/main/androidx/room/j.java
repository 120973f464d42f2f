// Stand-in for Room's RoomDatabase (obfuscated j): transactions and queries on the open helper's database.
package androidx.room;

import android.content.Context;
import android.database.Cursor;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class j {
    /** the open database, set by the generated onOpen */
    public volatile androidx.h.a.b_2 a;
    /** invalidation tracker */
    public g_2 e;
    /** callbacks; none are added */
    public List<Object> g;
    private androidx.h.a.c_2 openHelper;
    /** runs LiveData queries off the main thread */
    final Executor queryExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "room-query");
        t.setDaemon(true);
        return t;
    });

    /** createInvalidationTracker */
    public abstract g_2 a();

    /** createOpenHelper */
    public abstract androidx.h.a.c_2 b(a_2 configuration);

    public void init(a_2 configuration) {
        e = a();
        openHelper = b(configuration);
    }

    androidx.h.a.b_2 database() {
        return openHelper.getWritableDatabase();
    }

    /** query */
    public Cursor a(m query) {
        return database().b(query.sql);
    }

    public androidx.h.a.f_2 compileStatement(String sql) {
        return database().a(sql);
    }

    /** assertNotSuspendingTransaction: there are no suspending transactions here */
    public void d() {
    }

    /** beginTransaction */
    public void e() {
        database().beginTransaction();
    }

    /** setTransactionSuccessful */
    public void g() {
        database().setTransactionSuccessful();
    }

    /** endTransaction; when the outermost one ends, the tracker looks for changed tables */
    public void f() {
        androidx.h.a.b_2 db = database();
        db.endTransaction();
        if (!db.inTransaction()) {
            e.refresh();
        }
    }

    /** RoomDatabase.Builder */
    public static class Builder<T extends j> {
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
            db.init(new a_2(context, name, androidx.h.a.c_2::new));
            return db;
        }
    }
}
