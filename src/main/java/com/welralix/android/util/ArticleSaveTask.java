/*
 * Inserts a single NameValuePair through the article DAO on AsyncTask's background thread and
 * returns the DAO's insert result as the task's Long; a task instance runs only once.
 */
package com.welralix.android.util;

import android.os.AsyncTask;

import com.welralix.android.vpn.NameValuePair;

/**
 * Stores one article off the main thread.
 */
public class ArticleSaveTask extends AsyncTask<Void, Void, Long> {
    private final ArticleRepository repository;
    private final NameValuePair article;

    public ArticleSaveTask(ArticleRepository repository, NameValuePair article) {
        this.repository = repository;
        this.article = article;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        return repository.database.articleDao().insert(article);
    }
}
