package com.welralix.android.util;

import android.os.AsyncTask;

/**
 * Deletes every stored article off the main thread, before a fresh list is saved.
 */
public class ArticleSyncTask extends AsyncTask<Void, Void, Void> {
    private final ArticleRepository repository;

    public ArticleSyncTask(ArticleRepository repository) {
        this.repository = repository;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        repository.database.articleDao().deleteAll();
        return null;
    }
}
