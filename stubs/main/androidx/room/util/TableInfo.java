// Stand-in for Room's util.TableInfo: a table's columns, foreign keys and indices.
package androidx.room.util;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class TableInfo {
    public final String name;
    public final Map<String, Column> columns;
    public final Set<ForeignKey> foreignKeys;
    public final Set<Index> indices;

    public TableInfo(String name, Map<String, Column> columns, Set<ForeignKey> foreignKeys, Set<Index> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    public static Map<String, Column> readColumns(SupportSQLiteDatabase db, String table) {
        Map<String, Column> found = new HashMap<>();
        Cursor c = db.query("PRAGMA table_info(`" + table + "`)");
        try {
            while (c.moveToNext()) {
                String column = c.getString(c.getColumnIndexOrThrow("name"));
                found.put(column, new Column(column, c.getString(c.getColumnIndexOrThrow("type")),
                        c.getInt(c.getColumnIndexOrThrow("notnull")) != 0, c.getInt(c.getColumnIndexOrThrow("pk")),
                        c.getString(c.getColumnIndexOrThrow("dflt_value")), 2));
            }
        } finally {
            c.close();
        }
        return found;
    }

    public static Set<ForeignKey> readForeignKeys(SupportSQLiteDatabase db, String table) {
        Set<ForeignKey> found = new HashSet<>();
        Cursor c = db.query("PRAGMA foreign_key_list(`" + table + "`)");
        try {
            while (c.moveToNext()) {
                found.add(new ForeignKey(c.getString(c.getColumnIndexOrThrow("table")),
                        c.getString(c.getColumnIndexOrThrow("from")), c.getString(c.getColumnIndexOrThrow("to"))));
            }
        } finally {
            c.close();
        }
        return found;
    }

    /** Those made by CREATE INDEX. */
    public static Set<Index> readIndices(SupportSQLiteDatabase db, String table) {
        Set<Index> found = new HashSet<>();
        Cursor c = db.query("PRAGMA index_list(`" + table + "`)");
        try {
            while (c.moveToNext()) {
                if ("c".equals(c.getString(c.getColumnIndexOrThrow("origin")))) {
                    // Only name and uniqueness are kept; Room also reads each index's columns and
                    // compares them.
                    found.add(new Index(c.getString(c.getColumnIndexOrThrow("name")),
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
        if (!(o instanceof TableInfo)) {
            return false;
        }
        TableInfo other = (TableInfo) o;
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

    /** name, type, notNull, primaryKeyPosition, defaultValue, createdFrom */
    public static class Column extends Value {
        final String name;
        final String type;
        final boolean notNull;
        final int primaryKeyPosition;
        final String defaultValue;

        /**
         * createdFrom is ignored and the type is kept as upper-cased text, so equality compares
         * exact type text where Room compares type affinity, and default values are always
         * compared.
         */
        public Column(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue, int createdFrom) {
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

    /** referenced table, column, referenced column */
    public static class ForeignKey extends Value {
        final String table;
        final String from;
        final String to;

        public ForeignKey(String table, String from, String to) {
            this.table = table;
            this.from = from;
            this.to = to;
        }

        @Override
        List<Object> key() {
            return Arrays.asList(table, from, to);
        }
    }

    /** name, unique */
    public static class Index extends Value {
        final String name;
        final boolean unique;

        public Index(String name, boolean unique) {
            this.name = name;
            this.unique = unique;
        }

        @Override
        List<Object> key() {
            return Arrays.asList(name, unique);
        }
    }
}
