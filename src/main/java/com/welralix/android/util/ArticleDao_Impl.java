/*
 * Room-backed storage for NameValuePair items in the Article table, mapping index, name and value
 * to the id, title and description columns. Inserts and bulk deletes each run inside their own
 * transaction on the shared RoomDatabase. getAll hands back LiveData whose query is rerun by the
 * invalidation tracker whenever Article changes. The adapters and prepared statements are built
 * once in the constructor and reused for the life of the DAO.
 */
package com.welralix.android.util;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationLiveDataContainer;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomTrackingLiveData;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welralix.android.vpn.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public final class ArticleDao_Impl implements ArticleDao {
    /**
     * Package-visible so the query callable built in getAll can reach it through the outer
     * instance.
     */
    final RoomDatabase database;
    private final EntityInsertionAdapter<NameValuePair> __insertionAdapterOfNameValuePair;
    private final EntityDeletionOrUpdateAdapter<NameValuePair> __deletionAdapterOfNameValuePair;
    private final EntityDeletionOrUpdateAdapter<NameValuePair> __updateAdapterOfNameValuePair;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ArticleDao_Impl(final RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfNameValuePair = new EntityInsertionAdapter<NameValuePair>(database) {
            @Override
            public String createQuery() {
                // nullif turns an index of 0 into NULL so SQLite's AUTOINCREMENT picks the id:
                // index 0 stores a new id, index 7 stores id 7, and OR ABORT makes a second insert
                // with id 7 throw instead of overwriting.
                return "INSERT OR ABORT INTO `Article` (`id`,`title`,`description`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final NameValuePair value) {
                stmt.bindLong(1, value.index);
                // title and description are nullable columns, so a null name or value is bound as
                // SQL NULL rather than passed to bindString.
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.value == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.value);
                }
            }
        };
        this.__deletionAdapterOfNameValuePair = new EntityDeletionOrUpdateAdapter<NameValuePair>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Article` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfNameValuePair = new EntityDeletionOrUpdateAdapter<NameValuePair>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Article` SET `id` = ?,`title` = ?,`description` = ? WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Article";
                return _query;
            }
        };
    }

    @Override
    public LiveData<List<NameValuePair>> getAll() {
        // Highest id first, so with AUTOINCREMENT the most recently inserted rows lead the list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Article ORDER BY id desc");
        final InvalidationTracker tracker = this.database.mInvalidationTracker;
        final String[] tableNames = {"Article"};
        final Callable<List<NameValuePair>> computeFunction = new Callable<List<NameValuePair>>() {
            @Override
            public List<NameValuePair> call() throws Exception {
                // Runs on each recomputation of the LiveData, reusing the one statement acquired
                // above.
                final Cursor _cursor = ArticleDao_Impl.this.database.query(_statement);
                try {
                    // Column positions are looked up by name once per run, and a missing column
                    // throws before any row is read; the finally below still closes the cursor.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    // Sized from the row count so the list does not grow while filling.
                    final List<NameValuePair> _result = new ArrayList<NameValuePair>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NameValuePair _item;
                        _item = new NameValuePair();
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
                final RoomSQLiteQuery statement = _statement;
                synchronized (RoomSQLiteQuery.sQueryPool) {
                    RoomSQLiteQuery.sQueryPool.put(statement.mCapacity, statement);
                    // Example: after this put leaves 16 entries, 16 - 10 = 6 are removed from the
                    // largest-capacity end of the key set, leaving the 10 smallest.
                    if (RoomSQLiteQuery.sQueryPool.size() > 15) {
                        int toRemove = RoomSQLiteQuery.sQueryPool.size() - 10;
                        final Iterator<Integer> iterator = RoomSQLiteQuery.sQueryPool.descendingKeySet().iterator();
                        while (toRemove-- > 0) {
                            iterator.next();
                            iterator.remove();
                        }
                    }
                }
            }
        };
        final InvalidationLiveDataContainer container = tracker.mInvalidationLiveDataContainer;
        final String[] resolvedTables = tracker.resolveViews(tableNames);
        // Every observed table must be known to the invalidation tracker.
        for (String table : resolvedTables) {
            // Lowercased with Locale.US so the lookup does not depend on the device locale's case
            // rules.
            if (!tracker.mTableIdLookup.containsKey(table.toLowerCase(Locale.US))) {
                throw new IllegalArgumentException("There is no table with name " + table);
            }
        }
        // The returned LiveData reruns computeFunction when the tracker reports a change to any of
        // resolvedTables.
        return new RoomTrackingLiveData<>(container.mDatabase, container, computeFunction, resolvedTables);
    }

    @Override
    public Long insert(final NameValuePair article) {
        // beginTransaction() comes before try and endTransaction() sits in finally, so every begin is
        // paired with an end even when the insert throws. setTransactionSuccessful() is reached only
        // if the insert returns.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the SQLite row id of the new row, which equals the stored id column since id
            // is an INTEGER PRIMARY KEY.
            final long _result = this.__insertionAdapterOfNameValuePair.insertAndReturnId(article);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The statement is taken before beginTransaction() and handed back in finally after
        // endTransaction(), so it is returned on failure too.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.database.beginTransaction();
        try {
            // The count of removed rows is not used; an empty table simply deletes nothing.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
