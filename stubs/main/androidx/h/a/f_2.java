// Stand-in for androidx.sqlite's SupportSQLiteStatement (obfuscated f_2), over the framework SQLiteStatement.
package androidx.h.a;

import android.database.sqlite.SQLiteStatement;

public class f_2 {
    private final SQLiteStatement statement;

    f_2(SQLiteStatement statement) {
        this.statement = statement;
    }

    /** bindLong */
    public void a(int index, long value) {
        statement.bindLong(index, value);
    }

    /** bindNull */
    public void a(int index) {
        statement.bindNull(index);
    }

    /** bindString */
    public void a(int index, String value) {
        statement.bindString(index, value);
    }

    /** executeUpdateDelete */
    public int a() {
        return statement.executeUpdateDelete();
    }

    public long executeInsert() {
        return statement.executeInsert();
    }
}
