package com.welralix.android.util;

/**
 * Holds only the Article table, reached through articleDao().
 */
public abstract class ArticlesDatabase extends androidx.room.j {
    public abstract ArticleDao articleDao();
}
