// Stand-in for Room's RoomSQLiteQuery: a pooled query without arguments.
package androidx.room;

import java.util.Map;
import java.util.TreeMap;

public class RoomSQLiteQuery {
    /** pool of released queries by capacity */
    public static final TreeMap<Integer, RoomSQLiteQuery> sQueryPool = new TreeMap<>();
    /** capacity (number of arguments) */
    public final int mCapacity;
    String sql;

    private RoomSQLiteQuery(int capacity) {
        mCapacity = capacity;
    }

    /** Takes a pooled query with no arguments, or makes one. */
    public static RoomSQLiteQuery acquire(String sql) {
        synchronized (sQueryPool) {
            Map.Entry<Integer, RoomSQLiteQuery> entry = sQueryPool.ceilingEntry(0);
            if (entry != null) {
                sQueryPool.remove(entry.getKey());
                entry.getValue().sql = sql;
                return entry.getValue();
            }
        }
        RoomSQLiteQuery query = new RoomSQLiteQuery(0);
        query.sql = sql;
        return query;
    }
}
