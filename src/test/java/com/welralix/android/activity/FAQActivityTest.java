/*
 * Checks FAQActivity's articles against the StandInServer: rows stored in articles.db, the
 * last_modified preference, the list shown while the server is away, the connection banner, the
 * thread that delivers replies and replacement of stale rows. Every test begins and ends with
 * Support.connectSocket, so a test that stops the server leaves a new one running for the next.
 * openFaq waits until all five titles are listed newest first, waitForArticleTasks waits for the
 * queued save and sync tasks, and storedIds reads the table directly.
 */
package com.welralix.android.activity;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prefs.store.Preferences;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.Support;
import com.welralix.android.util.ArticleRepository;
import com.welralix.android.vpn.NameValuePair;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {
    // data.json's articles, newest row (last stored) first
    private static final List<String> TITLES = Arrays.asList("How do I block ads?", "Can I use torrents?",
            "What do Pro servers offer?", "Which server should I pick?", "What does a VPN do?");
    /**
     * The last_modified value the server's reply is expected to leave in Preferences.
     */
    private static final int LATEST = 1700000400;

    @Before
    public void connect() {
        Support.connectSocket();
    }

    @After
    public void restoreServer() {
        // A stopped server cannot restart; connectSocket's server() makes a new one and
        // reconnects, so the next test starts connected.
        Support.connectSocket();
    }

    private static FAQActivity openFaq() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // Both count and first title must match, so a list still in another order does not pass;
        // waitUntil fails after 200 passes.
        Support.waitUntil("stored articles shown", () -> faq.articlesAdapter.getCount() == 5
                && TITLES.get(0).equals(((NameValuePair) faq.articlesAdapter.getItem(0)).name));
        return faq;
    }

    /** The article save and sync tasks queued so far have run. */
    private static void waitForArticleTasks() {
        AtomicBoolean tasksDone = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one by one in submission order, so this marker runs only
        // after every earlier article task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> tasksDone.set(true));
        Support.waitUntil("article tasks", tasksDone::get);
    }

    private static List<String> titles(FAQActivity faq) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < faq.articlesAdapter.getCount(); i++) {
            // Each row is built fresh with no view to reuse; its title is the first child of the
            // article_dropdown group.
            View row = faq.articlesAdapter.getView(i, null, faq.articlesListView);
            titles.add(((TextView) ((ViewGroup) row.findViewById(R.id.article_dropdown)).getChildAt(0)).getText().toString());
        }
        return titles;
    }

    private static List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        // Read-only and ordered by id, so the result compares against 1..5 whatever order rows
        // were written in; try-with-resources closes cursor and database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(Application.getInstance().getDatabasePath("articles.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT id FROM Article ORDER BY id", null)) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }

    @Test
    public void serverArticlesAreStoredAndShownWhileServerIsAway() throws Exception {
        FAQActivity online = openFaq();
        assertEquals(TITLES, titles(online));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), storedIds());
        assertEquals(LATEST, Preferences.getInt("last_modified"));

        // Stopping drops the socket, which the open screen must show as the disconnect banner.
        Support.stopServer();
        Support.waitUntil("disconnect banner", () -> online.errorContainer.getVisibility() == View.VISIBLE);
        // A screen opened while the server is away still lists the five titles, read from the
        // stored rows.
        FAQActivity offline = openFaq();
        assertEquals(TITLES, titles(offline));
        assertEquals(View.VISIBLE, offline.errorContainer.getVisibility());
        assertEquals("Disconnected from server, retrying.", offline.errorMessageView.getText().toString());

        // Its request waits for the server; the reply hides the spinner again.
        offline.loadingProgressBar.setVisibility(View.VISIBLE);
        // Called as a plain method mid-test to bring up a new server and reconnect.
        restoreServer();
        Support.waitUntil("reply to the stored last_modified", () -> offline.loadingProgressBar.getVisibility() != View.VISIBLE);
        waitForArticleTasks();
        assertEquals("nothing new, nothing rewritten", Arrays.asList(1, 2, 3, 4, 5), storedIds());
        assertEquals(TITLES, titles(offline));
        Support.waitUntil("connected banner", () -> "Connected.".equals(offline.errorMessageView.getText().toString()));
        // One second of main-looper time is given after "Connected." for the banner to go away.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, offline.errorContainer.getVisibility());
    }

    @Test
    public void disconnectWhileNoScreenIsOpenShowsTheBannerOnTheNextOpen() {
        ActivityController<FAQActivity> first = Robolectric.buildActivity(FAQActivity.class).setup();
        Support.waitUntil("articles shown", () -> first.get().articlesAdapter.getCount() == 5);
        // Each screen opens its own database, so the next one sees only rows saved before it opens.
        waitForArticleTasks();
        // Destroyed before the server stops, so no screen is open to see the disconnect.
        first.destroy();
        Support.stopServer();
        Support.waitUntil("socket down", () -> !Application.getSocket().connected());
        // One pass lets the disconnect handling queued on the main looper run before the next
        // screen opens.
        Support.pass();
        FAQActivity offline = openFaq();
        assertEquals(View.VISIBLE, offline.errorContainer.getVisibility());
        assertEquals("Disconnected from server, retrying.", offline.errorMessageView.getText().toString());
    }

    @Test
    public void replyReachesTheListOnTheMainThreadAndClosedScreenKeepsNoHandlers() throws Exception {
        // Baseline handler count, compared after the screen is destroyed.
        int handlers = Support.socketHandlers();
        // Disconnecting first keeps the screen's request waiting until connect() below.
        Application.getSocket().disconnect();
        ActivityController<FAQActivity> controller = Robolectric.buildActivity(FAQActivity.class).setup();
        FAQActivity faq = controller.get();
        // The request waits for the connection; the reply is handled on the socket's thread while
        // the main looper stands still.
        Application.getSocket().connect();
        // Plain sleeps never run the main looper, so last_modified reaching LATEST shows the reply
        // was handled on another thread; at most 200 × 50 ms.
        for (int i = 0; i < 200 && Preferences.getInt("last_modified") != LATEST; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        // After a further 200 ms the adapter is still empty: the list is only filled from the main
        // looper.
        assertEquals(0, faq.articlesAdapter.getCount());
        // waitUntil runs the looper, so the posted update now lands.
        Support.waitUntil("reply shown", () -> faq.articlesAdapter.getCount() == 5);
        controller.destroy();
        // Destroying the screen must remove every connection handler it added.
        assertEquals(handlers, Support.socketHandlers());
    }

    @Test
    public void changedArticlesReplaceTheStoredOnes() {
        // An extra row written through the repository before the screen opens.
        new ArticleRepository(Application.getInstance()).database.articleDao().insert(new NameValuePair("Old question", "Old answer"));
        // Older than LATEST (1700000200 < 1700000400), so the server has changes to send.
        Preferences.putInt("last_modified", 1700000200);
        FAQActivity faq = openFaq();
        assertEquals(TITLES, titles(faq));
        // Five rows, not six: the old row was replaced, not kept beside the new ones.
        assertEquals(5, storedIds().size());
        assertEquals(LATEST, Preferences.getInt("last_modified"));
        assertEquals(View.GONE, faq.errorContainer.getVisibility());
    }
}
