/*
 * Builds one Room database per repository from the application context, so no Activity is held;
 * the article tasks reach its DAO through the public database field.
 */
package com.welralix.android.util;

import android.content.Context;

import androidx.room.Room;

/**
 * Opens the local article store, "articles.db".
 */
public class ArticleRepository {
    public ArticlesDatabase database;

    public ArticleRepository(Context context) {
        database = Room.databaseBuilder(context.getApplicationContext(), ArticlesDatabase.class, "articles.db").build();
    }
}
