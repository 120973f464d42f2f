package com.welralix.android.util;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.j;
import androidx.room.m;
import androidx.room.n;
import androidx.room.q;

import com.welralix.android.vpn.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public final class ArticleDao_Impl implements ArticleDao {
    final j database;
    private final androidx.room.c_2<NameValuePair> __insertionAdapterOfNameValuePair;
    private final androidx.room.b_2<NameValuePair> __deletionAdapterOfNameValuePair;
    private final androidx.room.b_2<NameValuePair> __updateAdapterOfNameValuePair;
    private final q __preparedStmtOfDeleteAll;

    public ArticleDao_Impl(final j database) {
        this.database = database;
        this.__insertionAdapterOfNameValuePair = new androidx.room.c_2<NameValuePair>(database) {
            @Override
            public String a() {
                // nullif binds an index of 0 as NULL so SQLite assigns a new id. For example,
                // index 0 inserts with a fresh id, index 7 inserts as id 7, and an existing 7
                // aborts.
                return "INSERT OR ABORT INTO `Article` (`id`,`title`,`description`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void a(final androidx.h.a.f_2 stmt, final NameValuePair value) {
                stmt.a(1, value.index);
                // Null strings are bound as SQL NULL, matching the nullable columns.
                if (value.name == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.name);
                }
                if (value.value == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.value);
                }
            }
        };
        this.__deletionAdapterOfNameValuePair = new androidx.room.b_2<NameValuePair>(database) {
            @Override
            public String a() {
                return "DELETE FROM `Article` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfNameValuePair = new androidx.room.b_2<NameValuePair>(database) {
            @Override
            public String a() {
                return "UPDATE OR ABORT `Article` SET `id` = ?,`title` = ?,`description` = ? WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new q(database) {
            @Override
            public String a() {
                final String _query = "DELETE FROM Article";
                return _query;
            }
        };
    }

    @Override
    public LiveData<List<NameValuePair>> getAll() {
        // Newest rows come first, because AUTOINCREMENT ids only grow.
        final m _statement = m.a("SELECT * FROM Article ORDER BY id desc");
        final androidx.room.g_2 tracker = this.database.e;
        final String[] tableNames = {"Article"};
        final Callable<List<NameValuePair>> computeFunction = new Callable<List<NameValuePair>>() {
            @Override
            public List<NameValuePair> call() throws Exception {
                final Cursor _cursor = ArticleDao_Impl.this.database.a(_statement);
                try {
                    final int _cursorIndexOfId = androidx.room.a.b_2.a(_cursor, "id");
                    final int _cursorIndexOfTitle = androidx.room.a.b_2.a(_cursor, "title");
                    final int _cursorIndexOfDescription = androidx.room.a.b_2.a(_cursor, "description");
                    final List<NameValuePair> _result = new ArrayList<NameValuePair>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NameValuePair _item;
                        _item = new NameValuePair();
                        // The id is read as an int and narrowed from SQLite's 64-bit integer.
                        _item.index = _cursor.getInt(_cursorIndexOfId);
                        _item.name = _cursor.getString(_cursorIndexOfTitle);
                        _item.value = _cursor.getString(_cursorIndexOfDescription);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the statement to the shared pool and trims the pool when it grows too large.
            @Override
            protected void finalize() {
                final m statement = _statement;
                // The pool is shared, so it is locked. Above 15 entries it is cut back to 10,
                // starting with the largest keys; for example, 16 entries lose 6.
                synchronized (m.g) {
                    m.g.put(statement.e, statement);
                    if (m.g.size() > 15) {
                        int toRemove = m.g.size() - 10;
                        final Iterator<Integer> iterator = m.g.descendingKeySet().iterator();
                        while (toRemove-- > 0) {
                            iterator.next();
                            iterator.remove();
                        }
                    }
                }
            }
        };
        final androidx.room.f_2 container = tracker.g;
        final String[] resolvedTables = tracker.a(tableNames);
        // Every observed table must be known to the invalidation tracker.
        for (String table : resolvedTables) {
            // Names are compared in lower case with Locale.US so that the default locale cannot
            // change the match.
            if (!tracker.a.containsKey(table.toLowerCase(Locale.US))) {
                throw new IllegalArgumentException("There is no table with name " + table);
            }
        }
        return new n<>(container.b, container, computeFunction, resolvedTables);
    }

    @Override
    public Long insert(final NameValuePair article) {
        // e() comes before try and f() sits in finally, so every e() is paired with an f() even
        // when the insert throws. g() is reached only if the insert returns.
        this.database.d();
        this.database.e();
        try {
            final long _result = this.__insertionAdapterOfNameValuePair.a(article);
            this.database.g();
            return _result;
        } finally {
            this.database.f();
        }
    }

    @Override
    public void deleteAll() {
        this.database.d();
        // The statement is taken before e() and handed back in finally after f(), so it is
        // returned on failure too.
        final androidx.h.a.f_2 _stmt = this.__preparedStmtOfDeleteAll.b();
        this.database.e();
        try {
            _stmt.a();
            this.database.g();
        } finally {
            this.database.f();
            this.__preparedStmtOfDeleteAll.a(_stmt);
        }
    }
}
