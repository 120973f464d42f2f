/*
 * Contract for reading, adding and clearing NameValuePair items; getAll's result is observable
 * LiveData.
 */
package com.welralix.android.util;

import androidx.lifecycle.LiveData;

import com.welralix.android.vpn.NameValuePair;

import java.util.List;

public interface ArticleDao {
    LiveData<List<NameValuePair>> getAll();

    Long insert(NameValuePair article);

    void deleteAll();
}
