/*
 * Builds the app's settings screen: the activity places a preference fragment, and the fragment
 * attaches a handler to each preference key. Saved changes reach a shared-preference listener. It
 * refreshes the port summary, copies three boot-related boolean flags into one-character files in
 * device-protected storage, and, while disconnected, starts or stops kill-switch handling. Click
 * handlers open web pages, open the profile screen, or create a new key pair and show its digest
 * as the summary. Each time the preferences are created, the API client's pro flag enables the
 * premium options, or disables them and resets them to false. The listener is registered in
 * onCreatePreferences and removed in onDestroy.
 */
package com.welralix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.ListPreference;
import android.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.prefs.store.Preferences;
import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.backend.KillSwitchVPN;
import com.welralix.android.vpn.VpnConnection;
import com.welralix.crypto.VpnKeyPair;
import com.google.android.gms.common.util.Hex;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {

    public static final class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Kept as a field so that onDestroy unregisters the same instance that onCreatePreferences
         * registered.
         */
        SharedPreferences.OnSharedPreferenceChangeListener listener = null;
        /**
         * Set either by the constructor that takes a context or by onAttach. onAttach also covers
         * instances built by the no-argument constructor.
         */
        Context context;
        // The fragment manager calls this one when it restores the screen, e.g. after a rotation.
        public SettingsFragment() {
        }

        /**
         * Used by the activity, which passes itself as the context.
         */
        SettingsFragment(Context ctx){
            context = ctx;
        }

        @Override
        public void onAttach(Context ctx) {
            super.onAttach(ctx);
            context = ctx;
        }

        @Override
        public void onDestroy() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
            super.onDestroy();
        }

        /**
         * connection is the object captured in onCreatePreferences, and its state field is read
         * when the change arrives. Keys not named below do nothing here, and on API levels below N
         * only vpn_port is handled.
         */
        private void handlePreferenceChange(VpnConnection connection, final SharedPreferences sharedPreferences, final String key) {
            if (key.equals("vpn_port")) {
                ListPreference listPreference = (ListPreference) findPreference("vpn_port");
                // The summary shows the label of the selected entry rather than its stored value.
                getPreferenceScreen().findPreference("vpn_port").setSummary(listPreference.getEntry());
            } else {
                // createDeviceProtectedStorageContext needs API 24. Files written through it live
                // in storage that the platform makes available before the user unlocks the device
                // after a reboot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Mirror boot-related flags into device-protected storage
                    final Context deviceProtectedStorageContext = context.createDeviceProtectedStorageContext();
                    switch (key) {
                        case "start_on_boot":

                            try {
                                // MODE_PRIVATE truncates the file, so each write replaces the
                                // previous flag.
                                final FileOutputStream output = deviceProtectedStorageContext.openFileOutput("start_on_boot", Context.MODE_PRIVATE);

                                final FileWriter fileWriter = new FileWriter(output.getFD());
                                // Writes exactly one character: "1" when the flag is true, and "0"
                                // when it is false or missing.
                                fileWriter.write(sharedPreferences.getBoolean(key, false) ? "1" : "0", 0, 1);
                                fileWriter.flush();
                                fileWriter.close();
                                output.close();
                            } catch (final IOException e) {
                                com.crashlytics.android.Crashlytics.logException(e);
                            }

                            break;
                        case "reconnect_on_reboot":

                            try {
                                final FileOutputStream output = deviceProtectedStorageContext.openFileOutput("reconnect_on_reboot", Context.MODE_PRIVATE);

                                final FileWriter fileWriter = new FileWriter(output.getFD());
                                fileWriter.write(sharedPreferences.getBoolean(key, false) ? "1" : "0", 0, 1);
                                fileWriter.flush();
                                fileWriter.close();
                                output.close();
                            } catch (final IOException e) {
                                com.crashlytics.android.Crashlytics.logException(e);
                            }

                            break;
                        case "disable_connecting_without_vpn":

                            // When the connection is up or null, nothing is started or stopped
                            // here. The flag file below is still written in every case.
                            if (connection != null && connection.state == VpnConnection.ConnectionState.DOWN) {
                                if (sharedPreferences.getBoolean(key, false)) {
                                    context.startActivity(new Intent(context, KillSwitchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                } else {
                                    KillSwitchVPN.closeTunnel();
                                    context.stopService(new Intent(context, KillSwitchVPN.class));
                                }
                            }
                            try {
                                final FileOutputStream output = deviceProtectedStorageContext.openFileOutput("disable_connecting_without_vpn", Context.MODE_PRIVATE);

                                final FileWriter fileWriter = new FileWriter(output.getFD());
                                fileWriter.write(sharedPreferences.getBoolean(key, false) ? "1" : "0", 0, 1);
                                fileWriter.flush();
                                fileWriter.close();
                                output.close();
                            } catch (final IOException e) {
                                com.crashlytics.android.Crashlytics.logException(e);
                            }

                            break;
                    }
                }

            }
        }

        /**
         * Returning true lets the change be saved; the toast only warns that it applies on the
         * next connection.
         */
        private boolean showBlockAdsNotice(Preference preference, Object newValue) {
            Toast.makeText(context, "any changes will take effect next time you connect to VPN", Toast.LENGTH_LONG).show();
            return true;
        }

        /**
         * Refused while the connection is UP. Otherwise both stored keys are replaced and the
         * summary shows the MD5 of the private key string, in the same format onCreatePreferences
         * uses, so the text matches after the screen is reopened. Both paths return false.
         */
        private boolean onGeneratePairKeyClick(VpnConnection connection, Preference p) {
            if (connection != null && connection.state == VpnConnection.ConnectionState.UP) {
                Toast.makeText(context, "Please Disconnect VPN First", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                VpnKeyPair keyPair = new VpnKeyPair();
                Preferences.putString("private_key", keyPair.privateKey.asString());
                Preferences.putString("public_key", keyPair.publicKey.asString());
                try {
                    // If MD5 is unavailable, the new keys are still stored but the summary keeps
                    // its old text.
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(keyPair.privateKey.asString().getBytes());
                    final byte[] messageDigest = md.digest();
                    p.setSummary("Signature : "+Hex.bytesToStringLowercase(messageDigest));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Returning false rejects the change in either direction, enabling or disabling, until
         * has_vpn_permission is true. A rejected change is not written, so the shared-preference
         * listener never sees it.
         */
        private boolean validateVpnPermission(Preference preference, Object newValue) {
            if (!Preferences.getBoolean("has_vpn_permission", false)) {
                Toast.makeText(context, "Please connect to VPN First", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }

        private boolean onPrivacyPolicyClick(Preference preference) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
            return false;
        }

        private boolean onTermsClick(Preference preference) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.tos_url))));
            return false;
        }

        @Override
        public final void onCreatePreferences(final Bundle savedInstanceState, final String root) {
            // Every findPreference call below expects its key to exist in this XML.
            setPreferencesFromResource(R.xml.preferences, root);

            // Read once, so the lambdas below keep this object even if currentConnection is later
            // replaced.
            VpnConnection connection = Application.getProfileManager().currentConnection;

            ListPreference listPreference = (ListPreference) findPreference("vpn_port");
            // Sets the initial port summary; handlePreferenceChange keeps it current afterwards.
            getPreferenceScreen().findPreference("vpn_port").setSummary(listPreference.getEntry());

            getPreferenceScreen().findPreference("start_on_boot").setOnPreferenceChangeListener((preference, newValue) -> validateVpnPermission(preference, newValue));

            getPreferenceScreen().findPreference("block_ads").setOnPreferenceChangeListener((preference, newValue) -> showBlockAdsNotice(preference, newValue));

            // Stored in the field so onDestroy can unregister this exact lambda.
            listener = (sharedPreferences, key) -> handlePreferenceChange(connection, sharedPreferences, key);

            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);

            getPreferenceScreen().findPreference("disable_ads").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public final boolean onPreferenceClick(final Preference preference) {

                    startActivity(new Intent(context, ProfileActivity.class));
                    return false;
                }

            });

            getPreferenceScreen().findPreference("term_of_service").setOnPreferenceClickListener(preference -> onTermsClick(preference));

            // Formats the VIP summary with the free_trail_period Remote Config string, using the
            // English locale for formatting.
            getPreferenceScreen().findPreference("disable_ads").setSummary(String.format(Locale.ENGLISH, getString(R.string.become_vip_and_with_s_free_trail_settings), com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("free_trail_period")));

            getPreferenceScreen().findPreference("privacy_policy").setOnPreferenceClickListener(preference -> onPrivacyPolicyClick(preference));

            // Restores the signature summary from the stored private key; an empty key leaves the
            // XML summary unchanged.
            try {
                String privateKey = Preferences.getString("private_key", "");
                if(!privateKey.isEmpty()) {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(privateKey.getBytes());
                    final byte[] messageDigest = md.digest();
                    getPreferenceScreen().findPreference("generate_pair_key").setSummary("Signature : " + Hex.bytesToStringLowercase(messageDigest));
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            getPreferenceScreen().findPreference("generate_pair_key").setOnPreferenceClickListener(preference -> onGeneratePairKeyClick(connection, preference));

            // A non-pro account gets the option disabled and its stored value forced to false each
            // time the screen is created.
            if(Application.getApiClient().pro) {
                getPreferenceScreen().findPreference("disable_connecting_without_vpn").setEnabled(true);
            } else {
                getPreferenceScreen().findPreference("disable_connecting_without_vpn").setEnabled(false);
                Preferences.putBoolean("disable_connecting_without_vpn",false);
            }

            if(Application.getApiClient().pro) {
                getPreferenceScreen().findPreference("block_ads").setEnabled(true);
                getPreferenceScreen().findPreference("generate_pair_key").setEnabled(true);
            } else {
                // block_ads is also reset to false, while generate_pair_key is only disabled and
                // its stored keys stay as they are.
                getPreferenceScreen().findPreference("block_ads").setEnabled(false);
                Preferences.putBoolean("block_ads", false);
                getPreferenceScreen().findPreference("generate_pair_key").setEnabled(false);
            }

        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        // replace swaps out any fragment already in R.id.settings. After a restore, the fragment
        // manager recreates the fragment with the no-argument constructor, and onAttach then
        // supplies the context.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment(this)).commit();
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
