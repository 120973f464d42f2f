/*
 * Shows a list of help articles, filled both from a local database that the screen observes and
 * from one socket request sent in onCreate, and keeps a banner in step with the socket's
 * connection state. The request carries the stored last_modified value. Its acknowledgement,
 * onArticlesReceived, stores the new value, starts background sync and save tasks, and rebuilds
 * the shared articles list on the UI thread. Connect and disconnect listeners store is_connected
 * and pass the banner update to the UI thread. They are registered in onCreate and removed in
 * onDestroy with the same listener objects.
 */
package com.welralix.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import com.crashlytics.android.Crashlytics;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.adapter.ArticleAdapter;
import com.welralix.android.util.ArticleRepository;
import com.welralix.android.util.ArticleSaveTask;
import com.welralix.android.util.ArticleSyncTask;
import com.welralix.android.vpn.NameValuePair;
import com.prefs.store.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends AppCompatActivity {
    ListView articlesListView;
    ProgressBar loadingProgressBar;
    LinearLayout errorContainer;
    ProgressBar errorProgressBar;
    TextView errorMessageView;
    ArticleAdapter articlesAdapter;
    ArticleRepository articleRepository;
    private List<NameValuePair> articles;
    /**
     * Created while the activity is constructed on the main thread, so the delayed banner hide
     * runs on the UI thread.
     */
    private final Handler bannerHandler = new Handler();
    /**
     * Kept in fields so onDestroy can pass the very same instances to off(); a new method
     * reference would not match the registered listener.
     */
    private final Emitter.Listener connectListener = this::onConnect, disconnectListener = this::onDisconnect;

    /**
     * Receives each result of the database observer. An empty result keeps the spinner and the
     * current list, so a database with no rows leaves the loading indicator up; otherwise the
     * adapter is pointed at the observed list and redrawn.
     */
    private void updateArticles(List<NameValuePair> articles) {
        if (articles.size() > 0) {
            loadingProgressBar.setVisibility(View.INVISIBLE);
            this.articlesAdapter.articles = articles;
            this.articlesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Socket events may arrive off the main thread, so the view change is posted through
     * runOnUiThread.
     */
    private void postConnectionState(boolean isConnected) {
        runOnUiThread(() -> updateConnectionView(isConnected));
    }

    /**
     * Connected hides the spinner, switches to the connected colour and hides the banner 1000 ms
     * later; disconnected shows the banner with its spinner and retry text, and it stays until a
     * later connect.
     */
    private void updateConnectionView(boolean isConnected) {
        if (isConnected) {
            errorProgressBar.setVisibility(View.GONE);
            errorContainer.setBackgroundColor(getResources().getColor(R.color.notification_connected_color));
            errorMessageView.setText("Connected.");
            bannerHandler.postDelayed(this::hideErrorContainer, 1000);
        } else {
            // A hide still pending from an earlier connect must not take this banner away.
            bannerHandler.removeCallbacksAndMessages(null);
            errorContainer.setVisibility(View.VISIBLE);
            errorProgressBar.setVisibility(View.VISIBLE);
            errorContainer.setBackgroundColor(getResources().getColor(R.color.notification_disconnected_color));
            errorMessageView.setText("Disconnected from server, retrying.");
        }
    }

    private void onConnect(Object[] args) {
        // Stores the flag that onCreate reads, so a screen opened while disconnected shows the
        // banner straight away.
        Preferences.putBoolean("is_connected", true);
        postConnectionState(true);
    }

    private void onDisconnect(Object[] args) {
        Preferences.putBoolean("is_connected", false);
        postConnectionState(false);
    }

    /**
     * args[0] must be a JSONArray and args[1] an Integer, or the casts throw. The timestamp
     * is saved before parsing, so it advances even if parsing fails. An empty array leaves the
     * stored articles untouched.
     */
    private void onArticlesReceived(Object[] args) {
        JSONArray data = (JSONArray) args[0];
        Preferences.putInt("last_modified", (int) args[1]);
        try {
            if (data.length() > 0) {
                new ArticleSyncTask(articleRepository).execute();
                // The list given to the adapter in onCreate is rebuilt on the UI thread, where the
                // adapter reads it, and refreshing the adapter shows the rebuilt contents.
                List<NameValuePair> received = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    // A missing index or key makes get or getString throw JSONException; the catch
                    // below only logs it, so the remaining items, the list update and the spinner
                    // hide are all skipped, while save tasks already started for earlier items
                    // keep running.
                    JSONObject item = (JSONObject) data.get(i);
                    NameValuePair article = new NameValuePair(item.getString("title"), item.getString("description"));
                    new ArticleSaveTask(articleRepository, article).execute();
                    received.add(article);
                }

                runOnUiThread(() -> {
                    this.articles.clear();
                    this.articles.addAll(received);
                    refreshArticlesAdapter();
                });
            }

            // Also runs for an empty array, so an empty response still removes the spinner.
            runOnUiThread(this::hideLoadingIndicator);

        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
    }

    private void hideErrorContainer() {
        errorContainer.setVisibility(View.GONE);
    }

    private void hideLoadingIndicator() {
        loadingProgressBar.setVisibility(View.INVISIBLE);
    }

    private void refreshArticlesAdapter() {
        articlesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));

        articleRepository = new ArticleRepository(this);
        // Created before the adapter so the adapter and onArticlesReceived start from this one
        // list instance.
        articles = new ArrayList<>();

        articlesListView = findViewById(R.id.articles_listview);
        loadingProgressBar = findViewById(R.id.loading_progress_bar);
        loadingProgressBar.setVisibility(View.VISIBLE);
        errorContainer = findViewById(R.id.error_message_container);
        errorProgressBar = findViewById(R.id.error_progress_bar);
        errorMessageView = findViewById(R.id.error_message);


        articlesAdapter = new ArticleAdapter(this, articles);
        articlesListView.setAdapter(articlesAdapter);

        // The observer is bound to this activity's lifecycle, so it stops delivering once the
        // activity is destroyed.
        articleRepository.database.articleDao().getAll().observe(this, this::updateArticles);

        // fetch articles
        Application.getSocket().emit(getString(R.string.get_articles), Preferences.getInt("last_modified"), (Ack) this::onArticlesReceived);

        // The default is true, so when no value is stored the banner stays hidden until a
        // disconnect event arrives.
        if (!Preferences.getBoolean("is_connected", true)) {
            postConnectionState(false);
        }

        Application.getSocket().on("connect", connectListener);
        Application.getSocket().on("disconnect", disconnectListener);

    }

    @Override
    protected void onDestroy() {
        // Without this, the shared socket would keep calling into the views of a destroyed
        // activity.
        Application.getSocket().off("connect", connectListener);
        Application.getSocket().off("disconnect", disconnectListener);
        super.onDestroy();
    }
}
