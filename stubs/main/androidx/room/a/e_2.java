// Stand-in for Room's util.TableInfo (obfuscated a.e_2): a table's columns, foreign keys and indices.
package androidx.room.a;

import android.database.Cursor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class e_2 {
    public final String name;
    public final Map<String, a_2> columns;
    public final Set<b_2> foreignKeys;
    public final Set<d_2> indices;

    public e_2(String name, Map<String, a_2> columns, Set<b_2> foreignKeys, Set<d_2> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    /** readColumns */
    public static Map<String, a_2> b(androidx.h.a.b_2 db, String table) {
        Map<String, a_2> found = new HashMap<>();
        Cursor c = db.b("PRAGMA table_info(`" + table + "`)");
        try {
            while (c.moveToNext()) {
                String column = c.getString(c.getColumnIndexOrThrow("name"));
                found.put(column, new a_2(column, c.getString(c.getColumnIndexOrThrow("type")),
                        c.getInt(c.getColumnIndexOrThrow("notnull")) != 0, c.getInt(c.getColumnIndexOrThrow("pk")),
                        c.getString(c.getColumnIndexOrThrow("dflt_value")), 2));
            }
        } finally {
            c.close();
        }
        return found;
    }

    /** readForeignKeys */
    public static Set<b_2> a(androidx.h.a.b_2 db, String table) {
        Set<b_2> found = new HashSet<>();
        Cursor c = db.b("PRAGMA foreign_key_list(`" + table + "`)");
        try {
            while (c.moveToNext()) {
                found.add(new b_2(c.getString(c.getColumnIndexOrThrow("table")),
                        c.getString(c.getColumnIndexOrThrow("from")), c.getString(c.getColumnIndexOrThrow("to"))));
            }
        } finally {
            c.close();
        }
        return found;
    }

    /** readIndices: those made by CREATE INDEX */
    public static Set<d_2> c(androidx.h.a.b_2 db, String table) {
        Set<d_2> found = new HashSet<>();
        Cursor c = db.b("PRAGMA index_list(`" + table + "`)");
        try {
            while (c.moveToNext()) {
                if ("c".equals(c.getString(c.getColumnIndexOrThrow("origin")))) {
                    found.add(new d_2(c.getString(c.getColumnIndexOrThrow("name")),
                            c.getInt(c.getColumnIndexOrThrow("unique")) != 0));
                }
            }
        } finally {
            c.close();
        }
        return found;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof e_2)) {
            return false;
        }
        e_2 other = (e_2) o;
        return name.equals(other.name) && columns.equals(other.columns)
                && foreignKeys.equals(other.foreignKeys) && indices.equals(other.indices);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, columns, foreignKeys, indices);
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + columns + ", foreignKeys=" + foreignKeys + ", indices=" + indices + "}";
    }

    /** A value compared by its parts. */
    abstract static class Value {
        abstract List<Object> key();

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == getClass() && key().equals(((Value) o).key());
        }

        @Override
        public int hashCode() {
            return key().hashCode();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + key();
        }
    }

    /** Column(name, type, notNull, primaryKeyPosition, defaultValue, createdFrom) */
    public static class a_2 extends Value {
        final String name;
        final String type;
        final boolean notNull;
        final int primaryKeyPosition;
        final String defaultValue;

        public a_2(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue, int createdFrom) {
            this.name = name;
            this.type = type == null ? null : type.toUpperCase(Locale.US);
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
            this.defaultValue = defaultValue;
        }

        @Override
        List<Object> key() {
            return Arrays.asList(name, type, notNull, primaryKeyPosition, defaultValue);
        }
    }

    /** ForeignKey(referenced table, column, referenced column) */
    public static class b_2 extends Value {
        final String table;
        final String from;
        final String to;

        public b_2(String table, String from, String to) {
            this.table = table;
            this.from = from;
            this.to = to;
        }

        @Override
        List<Object> key() {
            return Arrays.asList(table, from, to);
        }
    }

    /** Index(name, unique) */
    public static class d_2 extends Value {
        final String name;
        final boolean unique;

        public d_2(String name, boolean unique) {
            this.name = name;
            this.unique = unique;
        }

        @Override
        List<Object> key() {
            return Arrays.asList(name, unique);
        }
    }
}
