/*
 * Room database base class exposing the single DAO through articleDao().
 */
package com.welralix.android.util;

public abstract class ArticlesDatabase extends androidx.room.RoomDatabase {
    public abstract ArticleDao articleDao();
}
