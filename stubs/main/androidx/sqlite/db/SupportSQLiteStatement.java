// Stand-in for androidx.sqlite's SupportSQLiteStatement, over the framework SQLiteStatement.
package androidx.sqlite.db;

import android.database.sqlite.SQLiteStatement;

/**
 * Only a few of the library's statement methods exist; there is no execute or clearBindings.
 */
public class SupportSQLiteStatement {
    private final SQLiteStatement statement;

    SupportSQLiteStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public long executeInsert() {
        return statement.executeInsert();
    }
}
