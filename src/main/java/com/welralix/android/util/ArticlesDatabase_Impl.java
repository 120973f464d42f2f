/*
 * Concrete Room database holding the single Article table. It builds the invalidation tracker for
 * that table, supplies the open helper whose delegate creates, validates and prepares the schema,
 * and lazily creates one ArticleDao_Impl. On each open the delegate stores the
 * SupportSQLiteDatabase and then sets up invalidation tracking, which the DAO's LiveData queries
 * rely on.
 */
package com.welralix.android.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ArticlesDatabase_Impl extends ArticlesDatabase {
    /**
     * volatile so a thread that sees a non-null value in the unlocked check of articleDao() also
     * sees a fully built DAO.
     */
    private volatile ArticleDao _articleDao;

    // Sets up the table modification log used by the invalidation tracker, once per tracker.
    private void initInvalidationTracker(SupportSQLiteDatabase db) {
        InvalidationTracker tracker = mInvalidationTracker;
        synchronized (tracker) {
            // The guard runs under the tracker's lock, so a second open only logs and returns
            // instead of issuing CREATE TEMP TABLE again, which has no IF NOT EXISTS and would
            // fail.
            if (tracker.mInitialized) {
                Log.e("ROOM", "Invalidation tracker is initialized twice :/.");
                return;
            }
            // The log table is created before the cleanup statement is compiled against it;
            // mInitialized is set last, so a failure partway leaves the tracker uninitialized.
            db.execSQL("PRAGMA temp_store = MEMORY;");
            db.execSQL("PRAGMA recursive_triggers='ON';");
            db.execSQL("CREATE TEMP TABLE room_table_modification_log(table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
            tracker.syncTriggers(db);
            tracker.mCleanupStatement = db.compileStatement("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1 ");
            tracker.mInitialized = true;
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty: Article has no shadow tables and no views, so resolveViews in the
        // DAO returns the table name unchanged.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // The table name here is what the DAO checks against mTableIdLookup, so a table added to
        // the schema must also be listed here to be observable.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Article");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate() {
            @Override
            public void onCreate() {
                if (ArticlesDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0, size = ArticlesDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
                        ArticlesDatabase_Impl.this.mCallbacks.get(i);
                    }
                }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Article`");
                if (ArticlesDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0, size = ArticlesDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
                        ArticlesDatabase_Impl.this.mCallbacks.get(i);
                    }
                }
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // AUTOINCREMENT on id works with the nullif in the DAO insert to hand out new ids;
                // title and description allow NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Article` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `description` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here is the same string passed first to RoomOpenHelper below,
                // so the two must be changed together.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fc61aa7928798fccad4452bbf3e47d50')");
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                ArticlesDatabase_Impl.this.mDatabase = _db;
                initInvalidationTracker(_db);
                if (ArticlesDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0, size = ArticlesDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
                        ArticlesDatabase_Impl.this.mCallbacks.get(i);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected schema: id is INTEGER, NOT NULL and first in the primary key; title and
                // description are nullable TEXT outside the key; no foreign keys or indices.
                final HashMap<String, TableInfo.Column> _columnsArticle = new HashMap<>(3);
                _columnsArticle.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsArticle.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsArticle.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysArticle = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesArticle = new HashSet<>(0);
                final TableInfo _infoArticle = new TableInfo("Article", _columnsArticle, _foreignKeysArticle, _indicesArticle);
                final Map<String, TableInfo.Column> _existingColumns = TableInfo.readColumns(_db, "Article");
                final Set<TableInfo.ForeignKey> _existingForeignKeys = TableInfo.readForeignKeys(_db, "Article");
                final Set<TableInfo.Index> _existingIndices = TableInfo.readIndices(_db, "Article");
                final TableInfo _existingArticle = new TableInfo("Article", _existingColumns, _existingForeignKeys, _existingIndices);
                // Any difference, for example title stored as INTEGER or an extra index, makes the
                // tables unequal and fails validation with both descriptions in the message.
                if (!_infoArticle.equals(_existingArticle)) {
                    return new RoomOpenHelper.ValidationResult(false, "Article(com.welralix.android.model.Article).\n"
                            + " Expected:\n" + _infoArticle + "\n"
                            + " Found:\n" + _existingArticle);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                final List<String> _dropTriggerQueries = new ArrayList<>();
                // All trigger names are read and the cursor is closed before any DROP runs, so
                // sqlite_master is not changed while being iterated.
                final Cursor _cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (_cursor.moveToNext()) {
                        _dropTriggerQueries.add(_cursor.getString(0));
                    }
                } finally {
                    _cursor.close();
                }
                for (String _drop : _dropTriggerQueries) {
                    if (_drop.startsWith("room_fts_content_sync_")) {
                        db.execSQL("DROP TRIGGER IF EXISTS " + _drop);
                    }
                }
            }
        }, "fc61aa7928798fccad4452bbf3e47d50", "d2c9e24490783620f609f6880c8e4bf8");
        final Context context = configuration.context;
        final SupportSQLiteOpenHelper.Configuration.Builder _builder = new SupportSQLiteOpenHelper.Configuration.Builder(context);
        _builder.mName = configuration.name;
        _builder.mCallback = openHelper;
        if (_builder.mCallback == null) {
            throw new IllegalArgumentException("Must set a callback to create the configuration.");
        }
        // A null context in the Room configuration stops creation with IllegalArgumentException
        // before the factory is called.
        if (_builder.mContext == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _ret = new SupportSQLiteOpenHelper.Configuration(_builder.mContext, _builder.mName, _builder.mCallback);
        // The factory chosen in the Room configuration builds the actual SQLite helper around this
        // configuration, with openHelper as its callback.
        return configuration.sqliteOpenHelperFactory.create(_ret);
    }

    @Override
    public ArticleDao articleDao() {
        // Fast path without locking; the second null check under the lock ensures two threads
        // racing here still create only one DAO.
        if (_articleDao != null) {
            return _articleDao;
        } else {
            synchronized (this) {
                if (_articleDao == null) {
                    _articleDao = new ArticleDao_Impl(this);
                }
                return _articleDao;
            }
        }
    }
}
