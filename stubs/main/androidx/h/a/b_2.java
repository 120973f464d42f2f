// Stand-in for androidx.sqlite's SupportSQLiteDatabase (obfuscated b_2), over the framework SQLiteDatabase.
package androidx.h.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class b_2 {
    final SQLiteDatabase db;

    public b_2(SQLiteDatabase db) {
        this.db = db;
    }

    /** execSQL */
    public void c(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object... args) {
        db.execSQL(sql, args);
    }

    /** compileStatement */
    public f_2 a(String sql) {
        return new f_2(db.compileStatement(sql));
    }

    /** query without arguments */
    public Cursor b(String sql) {
        return query(sql);
    }

    public Cursor query(String sql, String... args) {
        return db.rawQuery(sql, args);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }
}
