// Stand-in for Room's SharedSQLiteStatement (obfuscated q): one compiled statement, reused when free.
package androidx.room;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class q {
    private final j database;
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    private volatile androidx.h.a.f_2 statement;

    public q(j database) {
        this.database = database;
    }

    /** createQuery */
    public abstract String a();

    /** acquire */
    public androidx.h.a.f_2 b() {
        if (!inUse.compareAndSet(false, true)) {
            return database.compileStatement(a());
        }
        if (statement == null) {
            statement = database.compileStatement(a());
        }
        return statement;
    }

    /** release */
    public void a(androidx.h.a.f_2 released) {
        if (released == statement) {
            inUse.set(false);
        }
    }
}
