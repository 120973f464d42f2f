/*
 * Builds rows from the app's list adapters, with a plain activity as the context, and checks the
 * views each row shows. Several checks pass an existing row back into getView for another item, to
 * show that a recycled row resets what the previous item set. The servers and ads lists are shared
 * state. server() and the tests fill them before ServerAdapter is built, and the ad test later
 * adds ads and calls notifyDataSetChanged on the same adapter.
 */
package com.welralix.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.prefs.store.Preferences;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.vpn.AppItem;
import com.welralix.android.vpn.NameValuePair;
import com.welralix.android.vpn.ServerConfig;
import com.welralix.views.FlagView;
import com.welralix.views.SignalView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * These field initialisers run again for each test, because JUnit makes a new instance per
     * test method, so the lists always start empty.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<ServerConfig> servers = new ArrayList<>();
    private final List<UnifiedNativeAd> ads = new ArrayList<>();

    /** Fields as MainActivity fills them (see ServerAdapter). */
    private void server(String country, String city, int load, int capacity, boolean pro) {
        // The pro argument is stored in autoConnect, which the selection checks below depend on. A
        // null country makes the entry an ad slot, and every entry starts out enabled.
        ServerConfig server = new ServerConfig();
        server.country = country;
        server.city = city;
        server.load = load;
        server.capacity = capacity;
        server.autoConnect = pro;
        server.enabled = true;
        server.adSlot = country == null;
        servers.add(server);
    }

    private static UnifiedNativeAd ad(String headline) {
        // Only the headline and call-to-action carry values. The null body lets the test check
        // that the body view is hidden.
        return new UnifiedNativeAd() {
            public String getHeadline() { return headline; }
            public String getBody() { return null; }
            public NativeAd.Image getIcon() { return null; }
            public String getCallToAction() { return "Install"; }
            public String getAdvertiser() { return null; }
            public Double getStarRating() { return null; }
            public String getStore() { return null; }
            public String getPrice() { return ""; }
            public VideoController getVideoController() { return new VideoController(); }
        };
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void serverRowsShowSignalProLabelSelectionAndSmartRow() {
        // The selected server is the one that is pro, matches the saved city and is enabled. Of
        // the rows below, only position 10 meets all three.
        Application.getPreferences().edit().putBoolean("is_pro_server", true).apply();
        Preferences.putString("last_city_name", "Amsterdam");
        server("smart", "Fastest", 0, 0, false);
        // Pairs each load with the signal bars expected: under 70 gives 5, 70 to 79 gives 4, 80 to
        // 84 gives 3, 85 to 89 gives 2, and 90 gives 1. The last entry, load 10 with capacity 0,
        // also gives 1.
        int[] loads = {69, 70, 79, 80, 84, 85, 89, 90, 10}, bars = {5, 4, 4, 3, 3, 2, 2, 1, 1};
        // The smart row holds list index 0, so load i lands at adapter position i + 1, which is
        // positions 1 to 9.
        for (int i = 0; i < loads.length; i++)
            server("de", "Frankfurt", loads[i], i < 8 ? 100 : 0, false);
        server("nl", "Amsterdam", 10, 100, true);
        server("nl", "Amsterdam", 10, 100, false);
        server("de", "Frankfurt", 10, 100, true);
        server("nl", "Amsterdam", 10, 100, true);
        // List index 13 is the second pro Amsterdam server. Disabling it shows that a server
        // matching both city and pro is still not marked when disabled.
        servers.get(13).enabled = false;
        ServerAdapter adapter = new ServerAdapter(activity, servers, ads, ServerAdapter.TYPE_TINY);

        View row = adapter.getView(0, null, null);
        assertEquals(activity.getColor(R.color.smart_select_background), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(View.GONE, shown(row, R.id.signal_view));
        for (int i = 0; i < loads.length; i++)
            assertEquals("load " + loads[i], bars[i], ((SignalView) adapter.getView(i + 1, null, null).findViewById(R.id.signal_view)).getSignal());
        // The smart row, recycled for a server, shows its signal again.
        adapter.getView(1, row, null);
        assertEquals(View.VISIBLE, shown(row, R.id.signal_view));

        row = adapter.getView(10, null, null);
        assertEquals("Amsterdam", text(row, R.id.city));
        assertEquals(View.VISIBLE, shown(row, R.id.pro));
        assertEquals(View.VISIBLE, shown(row, R.id.selected_server));
        // Same city but free, pro but another city, or disabled: not the selected one.
        for (int i = 11; i <= 13; i++)
            assertEquals(View.INVISIBLE, shown(adapter.getView(i, null, null), R.id.selected_server));
        // Position 11 is a free server, so its pro label is set to INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, shown(adapter.getView(11, null, null), R.id.pro));
    }

    @Test
    public void adSlotsHideWithoutAdsAndRotateLoadedAds() {
        // One server at position 0 is followed by three ad slots at positions 1 to 3.
        server("de", "Frankfurt", 10, 100, false);
        for (int i = 0; i < 3; i++)
            server(null, null, 0, 0, false);
        ServerAdapter adapter = new ServerAdapter(activity, servers, ads, ServerAdapter.TYPE_TINY);
        // With no ads loaded, a slot collapses: the row is GONE and only 1 px high.
        View row = adapter.getView(1, null, null);
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(1, row.getLayoutParams().height);
        // Reusing the collapsed row for a real server puts its height back to WRAP_CONTENT.
        adapter.getView(0, row, null);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);

        ads.addAll(Arrays.asList(ad("First"), ad("Second")));
        adapter.notifyDataSetChanged();
        // Once ads exist, the same recycled row turns into an ad. The server part is hidden and
        // the null body hides ad_body.
        adapter.getView(1, row, null);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.GONE, shown(row, R.id.server_view));
        assertEquals("First", text(row, R.id.ad_headline));
        assertEquals(View.GONE, shown(row, R.id.ad_body));
        // The three slots take the two ads in turn, wrapping back to the first: positions 1, 2 and
        // 3 show First, Second and First.
        assertEquals("Second", text(adapter.getView(2, null, null), R.id.ad_headline));
        assertEquals("First", text(adapter.getView(3, null, null), R.id.ad_headline));
    }

    @Test
    public void countryAndArticleRowsShowTheirItems() {
        CountryAdapter countries = new CountryAdapter(activity, Arrays.asList("de", "us"));
        // Row 0 is recycled for "us", and the flag is expected to report the code in upper case.
        View row = countries.getView(0, null, null);
        countries.getView(1, row, null);
        assertEquals("US", ((FlagView) row.findViewById(R.id.flag_flagview)).getCountry());

        // An article row puts the name in the dropdown's first child and the value in its second.
        row = new ArticleAdapter(activity, Arrays.asList(new NameValuePair("Is it free?", "Yes, with limits."))).getView(0, null, null);
        ViewGroup dropdown = row.findViewById(R.id.article_dropdown);
        assertEquals("Is it free?", ((TextView) dropdown.getChildAt(0)).getText().toString());
        assertEquals("Yes, with limits.", ((TextView) dropdown.getChildAt(1)).getText().toString());
    }

    @Test
    public void appRowsShowLabelAndSelection() {
        // The browser's selected field is left as the constructor sets it, and its row is checked
        // below. The mail app is cleared explicitly so that the two rows differ.
        AppItem browser = new AppItem(new ColorDrawable(0xFF00FF00), "Browser", "org.example.browser", 0);
        AppItem mail = new AppItem(null, "Mail", "org.example.mail", 1);
        mail.selected = false;
        assertEquals("Browser", text(new AppRowAdapter(activity, Arrays.asList(browser)).getView(0, null, null), R.id.name_textview));

        AppSelectAdapter select = new AppSelectAdapter(activity, new Vector<>(Arrays.asList(browser, mail)));
        View row = select.getView(0, null, null);
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        assertEquals(activity.getColor(R.color.accent), ((TextView) row.findViewById(R.id.name)).getCurrentTextColor());
        // Recycled for an app that is not selected, the row clears its check and colour.
        select.getView(1, row, null);
        assertEquals("Mail", text(row, R.id.name));
        assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        assertEquals(activity.getColor(android.R.color.darker_gray), ((TextView) row.findViewById(R.id.name)).getCurrentTextColor());
    }
}
