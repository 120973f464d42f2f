package com.welralix.android.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ArticlesDatabase_Impl extends ArticlesDatabase {
    private volatile ArticleDao _articleDao;

    // Sets up the table modification log used by the invalidation tracker, once per tracker.
    private void initInvalidationTracker(androidx.h.a.b_2 db) {
        androidx.room.g_2 tracker = e;
        synchronized (tracker) {
            // A second run would fail on CREATE TEMP TABLE, which has no IF NOT EXISTS, so repeat
            // calls only log and return.
            if (tracker.e) {
                Log.e("ROOM", "Invalidation tracker is initialized twice :/.");
                return;
            }
            // The modification log is a TEMP table, so it lives only on this connection; it is
            // kept in memory.
            db.c("PRAGMA temp_store = MEMORY;");
            db.c("PRAGMA recursive_triggers='ON';");
            // One row per observed table; invalidated defaults to 0 and is set to 1 elsewhere.
            db.c("CREATE TEMP TABLE room_table_modification_log(table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
            tracker.a(db);
            // The reset statement is compiled once here and kept on the tracker for reuse.
            tracker.f = db.a("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1 ");
            tracker.e = true;
        }
    }

    @Override
    public final androidx.room.g_2 a() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Article is the only observed table; there are no shadow tables and no views.
        return new androidx.room.g_2(this, _shadowTablesMap, _viewTables, "Article");
    }

    @Override
    public final androidx.h.a.c_2 b(androidx.room.a_2 configuration) {
        final androidx.room.l openHelper = new androidx.room.l(configuration, new androidx.room.l.a_2() {
            @Override
            public void a() {
                if (ArticlesDatabase_Impl.this.g != null) {
                    for (int i = 0, size = ArticlesDatabase_Impl.this.g.size(); i < size; i++) {
                        ArticlesDatabase_Impl.this.g.get(i);
                    }
                }
            }

            @Override
            public void a(androidx.h.a.b_2 _db) {
                // Drops Article with all its rows, so every stored article is lost.
                _db.c("DROP TABLE IF EXISTS `Article`");
                if (ArticlesDatabase_Impl.this.g != null) {
                    for (int i = 0, size = ArticlesDatabase_Impl.this.g.size(); i < size; i++) {
                        ArticlesDatabase_Impl.this.g.get(i);
                    }
                }
            }

            @Override
            public void b(androidx.h.a.b_2 _db) {
                // Title and description may be NULL; id is assigned by AUTOINCREMENT when NULL is
                // inserted.
                _db.c("CREATE TABLE IF NOT EXISTS `Article` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `description` TEXT)");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single row; this hash must match
                // the one passed to the open helper below.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fc61aa7928798fccad4452bbf3e47d50')");
            }

            @Override
            public void c(androidx.h.a.b_2 _db) {
                ArticlesDatabase_Impl.this.a = _db;
                initInvalidationTracker(_db);
                if (ArticlesDatabase_Impl.this.g != null) {
                    for (int i = 0, size = ArticlesDatabase_Impl.this.g.size(); i < size; i++) {
                        ArticlesDatabase_Impl.this.g.get(i);
                    }
                }
            }

            @Override
            public androidx.room.l.b_2 d(androidx.h.a.b_2 _db) {
                final HashMap<String, androidx.room.a.e_2.a_2> _columnsArticle = new HashMap<>(3);
                // Only id is NOT NULL and the primary key, at position 1; the other columns use 0
                // to mean not part of the key.
                _columnsArticle.put("id", new androidx.room.a.e_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsArticle.put("title", new androidx.room.a.e_2.a_2("title", "TEXT", false, 0, null, 1));
                _columnsArticle.put("description", new androidx.room.a.e_2.a_2("description", "TEXT", false, 0, null, 1));
                final HashSet<androidx.room.a.e_2.b_2> _foreignKeysArticle = new HashSet<>(0);
                final HashSet<androidx.room.a.e_2.d_2> _indicesArticle = new HashSet<>(0);
                final androidx.room.a.e_2 _infoArticle = new androidx.room.a.e_2("Article", _columnsArticle, _foreignKeysArticle, _indicesArticle);
                // Reads the columns, foreign keys and indices as they actually exist on disk, for
                // comparison with the expected schema.
                final Map<String, androidx.room.a.e_2.a_2> _existingColumns = androidx.room.a.e_2.b(_db, "Article");
                final Set<androidx.room.a.e_2.b_2> _existingForeignKeys = androidx.room.a.e_2.a(_db, "Article");
                final Set<androidx.room.a.e_2.d_2> _existingIndices = androidx.room.a.e_2.c(_db, "Article");
                final androidx.room.a.e_2 _existingArticle = new androidx.room.a.e_2("Article", _existingColumns, _existingForeignKeys, _existingIndices);
                // Any difference fails the check, and the message lists both the expected and the
                // found schema.
                if (!_infoArticle.equals(_existingArticle)) {
                    return new androidx.room.l.b_2(false, "Article(com.welralix.android.model.Article).\n"
                            + " Expected:\n" + _infoArticle + "\n"
                            + " Found:\n" + _existingArticle);
                }
                return new androidx.room.l.b_2(true, null);
            }

            @Override
            public void e(androidx.h.a.b_2 db) {
                final List<String> _dropTriggerQueries = new ArrayList<>();
                // Trigger names are collected and the cursor is closed before any DROP runs, so
                // sqlite_master is not changed while it is being read.
                final Cursor _cursor = db.b("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (_cursor.moveToNext()) {
                        _dropTriggerQueries.add(_cursor.getString(0));
                    }
                } finally {
                    _cursor.close();
                }
                for (String _drop : _dropTriggerQueries) {
                    // Only triggers with this prefix are dropped; all others stay.
                    if (_drop.startsWith("room_fts_content_sync_")) {
                        db.c("DROP TRIGGER IF EXISTS " + _drop);
                    }
                }
            }
        }, "fc61aa7928798fccad4452bbf3e47d50", "d2c9e24490783620f609f6880c8e4bf8");
        final Context context = configuration.b;
        final androidx.h.a.c_2.b_2.a_2 _builder = new androidx.h.a.c_2.b_2.a_2(context);
        _builder.b = configuration.c;
        _builder.c = openHelper;
        // openHelper is a freshly built object, so this check never fires here.
        if (_builder.c == null) {
            throw new IllegalArgumentException("Must set a callback to create the configuration.");
        }
        // Throws when the configuration carries a null context.
        if (_builder.a == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final androidx.h.a.c_2.b_2 _ret = new androidx.h.a.c_2.b_2(_builder.a, _builder.b, _builder.c);
        return configuration.a.a(_ret);
    }

    @Override
    public ArticleDao articleDao() {
        // Double-checked locking on the volatile field creates one ArticleDao_Impl per database,
        // even when called from many threads.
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
