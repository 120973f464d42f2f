// Stand-in for Room's EntityInsertionAdapter (obfuscated c_2).
package androidx.room;

public abstract class c_2<T> extends q {
    public c_2(j database) {
        super(database);
    }

    /** bind */
    public abstract void a(androidx.h.a.f_2 statement, T entity);

    /** insertAndReturnId */
    public final long a(T entity) {
        androidx.h.a.f_2 statement = b();
        try {
            a(statement, entity);
            return statement.executeInsert();
        } finally {
            a(statement);
        }
    }
}
