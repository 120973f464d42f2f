// Stand-in for Room's RoomSQLiteQuery (obfuscated m): a pooled query without arguments.
package androidx.room;

import java.util.Map;
import java.util.TreeMap;

public class m {
    /** pool of released queries by capacity */
    public static final TreeMap<Integer, m> g = new TreeMap<>();
    /** capacity (number of arguments) */
    public final int e;
    String sql;

    private m(int capacity) {
        e = capacity;
    }

    /** acquire(sql, 0) */
    public static m a(String sql) {
        synchronized (g) {
            Map.Entry<Integer, m> entry = g.ceilingEntry(0);
            if (entry != null) {
                g.remove(entry.getKey());
                entry.getValue().sql = sql;
                return entry.getValue();
            }
        }
        m query = new m(0);
        query.sql = sql;
        return query;
    }
}
