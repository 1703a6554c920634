/*
 * Shows the launcher's preference screen from an XML resource and keeps it in step with system
 * settings and the weather service. onCreatePreferences seeds switch states from the live system:
 * the notification listener, the location mode and whether Play services is available.
 * onSharedPreferenceChanged pushes later toggles back out by writing secure settings, restarting
 * the weather service, or opening or deleting an icon theme. Custom dialog preferences open as
 * dialog fragments that name this fragment as their target with a request code, and they report
 * back through onActivityResult, which refreshes summaries. The fragment listens to the shared
 * preferences from onCreate until onDestroy.
 */
package com.brimevia.launcher.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brimevia.launcher.R;
import com.brimevia.launcher.services.YahooWeatherService;
import com.brimevia.launcher.utils.IconThemeHelper;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import java.io.File;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "LauncherSettings";

    /**
     * Request codes given to the dialog fragments in onDisplayPreferenceDialog and matched in
     * onActivityResult, so they must stay distinct. onActivityResult only has branches for the
     * weather, icon theme and auto-start codes, so results for the background and hide-app codes
     * are ignored.
     */
    private static final int REQUEST_WEATHER_SEARCH_LOCATION = 0;
    private static final int REQUEST_LAUNCHER_BACKGROUND_COLOR = 1;
    private static final int REQUEST_HIDE_APP = 2;
    private static final int REQUEST_CUSTOM_ICON_THEME = 3;
    private static final int REQUEST_APP_AUTO_START = 4;

    /**
     * Component name written into the enabled notification listeners secure setting while the
     * notifications switch is on.
     */
    private static final String BRIMEVIA_NOTIFICATIONS_SERVICE = "com.brimevia.launcher/com.brimevia.launcher.services.NotificationService";
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * Each key is looked up in the inflated screen and compared with the key passed to
     * onSharedPreferenceChanged, so it must match the key in the preferences XML.
     */
    private static final String KEY_NOTIFICATIONS = "notifications";
    private static final String KEY_WEATHER_SEARCH_LOCATION = "weather_search_location";
    private static final String KEY_WEATHER_NETWORK_LOCATION = "weather_use_network_location";
    private static final String KEY_WEATHER_USE_GOOGLE_NLS = "weather_use_google_nls";
    private static final String KEY_SELECT_CUSTOM_ICON_THEME = "select_icon_theme";
    private static final String KEY_USE_CUSTOM_ICON_THEME = "use_icon_theme";
    private static final String KEY_APP_AUTO_START = "app_auto_start";

    /**
     * Same tag string the androidx preference library uses for its own preference dialogs, so the
     * custom dialogs share that fragment manager tag.
     */
    private static final String DIALOG_FRAGMENT_TAG =
            "androidx.preference.PreferenceFragment.DIALOG";

    private DialogPreference mWeatherSearchLocation;
    private SwitchPreferenceCompat mEnableNotifications;
    private SwitchPreferenceCompat mWeatherNetworkLocation;
    private SwitchPreferenceCompat mWeatherUseGoogleNls;
    private SwitchPreferenceCompat mCustomIconTheme;
    private DialogPreference mAppAutoStart;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs onCreatePreferences, so the preference screen read below already
        // exists. The host activity must already hold a view with the toolbar id.
        super.onCreate(savedInstanceState);
        // Add toolbar.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        // Registered here and removed in onDestroy, so every toggle made while the fragment exists
        // reaches onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        mEnableNotifications = findPreference(KEY_NOTIFICATIONS);
        // The stored switch value is overwritten with the live system state each time the screen
        // is built, so it reflects changes made outside the launcher.
        mEnableNotifications.setChecked(Utils.areNotificationsEnabled(getActivity()));
        mWeatherNetworkLocation = findPreference(KEY_WEATHER_NETWORK_LOCATION);
        mWeatherUseGoogleNls = findPreference(KEY_WEATHER_USE_GOOGLE_NLS);
        // The Google location switch is kept only when Play services answers SUCCESS; for any
        // other result it is hidden below.
        int connectionResult = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getActivity());
        boolean isGmsAvailable = connectionResult
                == ConnectionResult.SUCCESS;
        if (isGmsAvailable) {
            int googleLocationMode = Settings.Secure.getInt(getActivity().getContentResolver(),
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            // Checked when the system location mode is high accuracy or battery saving, the two
            // modes that use network location; sensors-only or off leaves it unchecked. It can
            // only be tapped while the network location switch is on.
            boolean enabled = isGmsAvailable
                    && (googleLocationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                    || googleLocationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
            mWeatherUseGoogleNls.setChecked(enabled);
            mWeatherUseGoogleNls.setSelectable(mWeatherNetworkLocation.isChecked());
        } else {
            mWeatherUseGoogleNls.setVisible(false);
        }
        mWeatherSearchLocation = findPreference(KEY_WEATHER_SEARCH_LOCATION);
        // Manual city search and network location exclude each other: while network location is
        // on, the search dialog is greyed out and cannot be selected.
        mWeatherSearchLocation.setEnabled(!mWeatherNetworkLocation.isChecked());
        mWeatherSearchLocation.setSelectable(!mWeatherNetworkLocation.isChecked());
        updateWeatherSearchSummary();
        mCustomIconTheme = findPreference(KEY_USE_CUSTOM_ICON_THEME);
        mAppAutoStart = findPreference(KEY_APP_AUTO_START);
        // The summary shows the display name of the stored auto-start package.
        updateAppAutoStartSummary();
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent,
                                             Bundle savedInstanceState) {
        // The list container itself takes no focus, in touch mode or otherwise, so focus goes to
        // the preference rows.
        final RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; if the listener stayed registered, later
        // changes would still call into the destroyed fragment.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home (up) button acts as back.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        if (key.equals(KEY_NOTIFICATIONS)) {
            // Replaces the whole secure setting: with this launcher's listener component when the
            // switch is on, otherwise with an empty string.
            Settings.Secure.putString(getActivity().getContentResolver(),
                    ENABLED_NOTIFICATION_LISTENERS, mEnableNotifications.isChecked()
                            ? BRIMEVIA_NOTIFICATIONS_SERVICE : "");
        } else if (key.equals(KEY_WEATHER_NETWORK_LOCATION)) {
            // Applies the same exclusivity as onCreatePreferences, then starts the weather service
            // again.
            mWeatherSearchLocation.setEnabled(!mWeatherNetworkLocation.isChecked());
            mWeatherSearchLocation.setSelectable(!mWeatherNetworkLocation.isChecked());
            updateWeather();
        } else if (key.equals(KEY_WEATHER_USE_GOOGLE_NLS)) {
            // Checking sets the system location mode to high accuracy and unchecking sets it to
            // sensors only; the weather service is then started again.
            int nLocationMode = mWeatherUseGoogleNls.isChecked() ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                    : Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
            Settings.Secure.putInt(getActivity().getContentResolver(),
                    Settings.Secure.LOCATION_MODE, nLocationMode);
            updateWeather();
        } else if (key.equals(KEY_USE_CUSTOM_ICON_THEME)) {
            if (mCustomIconTheme.isChecked()) {
                // With no theme zip files found, a toast names the theme root path and the switch
                // is unchecked. That setChecked(false) writes the preference, which calls this
                // method again with the same key, and that call takes the delete branch below.
                if (IconThemeHelper.getIconThemeZipFiles().size() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.use_icon_theme_no_zip,
                            IconThemeHelper.THEME_ROOT_PATH), Toast.LENGTH_SHORT).show();
                    mCustomIconTheme.setChecked(false);
                } else {
                    // Open the theme picker after a short delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clicks the theme selection preference 250 ms later, which goes
                            // through onDisplayPreferenceDialog. The Handler posts back to the
                            // thread that is handling this change.
                            openPreference(KEY_SELECT_CUSTOM_ICON_THEME);
                        }
                    }, 250);
                }
            } else {
                // Remove theme and restore default system icons.
                Log.i(TAG, "Disabling theme.");
                // Deletes the installed theme path on a background task. This also runs when code
                // unchecks the switch, as in the no-zip case above and in onActivityResult.
                final IconThemeHelper.DeleteTheme task = new IconThemeHelper.DeleteTheme();
                task.execute(new File[]{IconThemeHelper.getIconThemePath(getActivity())});
            }
        }
    }

    /**
     * Each custom DialogPreference subclass gets its own dialog fragment, built from the
     * preference key, with this fragment as target and its own request code, so the choice comes
     * back through onActivityResult.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Try if the preference is one of our custom Preferences
        if (preference instanceof WeatherSearchWoeidDialog) {
            // Create the dialog fragment with the key of the related Preference
            final DialogFragment pickerFragment = WeatherSearchWoeidDialog.WeatherSearchWoeidPreferenceFragmentCompat.newInstance(preference);
            pickerFragment.setTargetFragment(this, REQUEST_WEATHER_SEARCH_LOCATION);
            pickerFragment.show(getActivity().getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else if (preference instanceof LauncherBackgroundDialog) {
            final DialogFragment pickerFragment = LauncherBackgroundDialog.LauncherBackgroundPreferenceFragment.newInstance(preference);
            pickerFragment.setTargetFragment(this, REQUEST_LAUNCHER_BACKGROUND_COLOR);
            pickerFragment.show(getActivity().getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else if (preference instanceof HideAppDialog) {
            final DialogFragment pickerFragment = HideAppDialog.HideAppPreferenceFragmentCompat.newInstance(preference);
            pickerFragment.setTargetFragment(this, REQUEST_HIDE_APP);
            pickerFragment.show(getActivity().getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else if (preference instanceof SelectIconThemeDialog) {
            final DialogFragment pickerFragment = SelectIconThemeDialog.SelectIconThemePreferenceFragmentCompat.newInstance(preference);
            pickerFragment.setTargetFragment(this, REQUEST_CUSTOM_ICON_THEME);
            pickerFragment.show(getActivity().getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else if (preference instanceof AppAutoStartDialog) {
            final DialogFragment pickerFragment = AppAutoStartDialog.AppAutoStartPreferenceFragmentCompat.newInstance(preference);
            pickerFragment.setTargetFragment(this, REQUEST_APP_AUTO_START);
            pickerFragment.show(getActivity().getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            // Let the super-class handle any other dialog.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chosen weather location refreshes the summary with the stored city and restarts the
        // weather service; a cancel changes nothing.
        if (requestCode == REQUEST_WEATHER_SEARCH_LOCATION) {
            if (resultCode == Activity.RESULT_OK) {
                updateWeatherSearchSummary();
                updateWeather();
            }
        } else if (requestCode == REQUEST_CUSTOM_ICON_THEME) {
            // A cancel resets the switch only when no theme exists at the theme path; if an
            // earlier theme is still present, the switch stays on. Unchecking here also triggers
            // the delete branch in onSharedPreferenceChanged.
            if (resultCode == Activity.RESULT_CANCELED
                    && !IconThemeHelper.getIconThemePath(getActivity()).exists()) {
                // Do nothing and set icon theme to false.
                Log.i(TAG, "No theme has been installed, defaulting to original icons.");
                mCustomIconTheme.setChecked(false);
            } else if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "Theme installed successfully.");
                // On success the helper rebuilds its theme list.
                IconThemeHelper.get(getActivity()).setIconThemeList();
            }
        } else if (requestCode == REQUEST_APP_AUTO_START) {
            if (resultCode == Activity.RESULT_OK) {
                updateAppAutoStartSummary();
            }
        }
    }

    private void updateWeatherSearchSummary() {
        // The summary shows the city name saved by the search dialog.
        mWeatherSearchLocation.setSummary(QueryPreferences.getWeatherCity(getActivity()));
    }

    private void updateWeather() {
        // Sends a fresh start intent to the weather service; called after each change to the
        // location source or the city.
        Intent intent = YahooWeatherService.newIntent(getActivity());
        getActivity().startService(intent);
    }

    private void updateAppAutoStartSummary() {
        String autoStartPackage = QueryPreferences.getAutoStartApp(getActivity());
        String summary = Utils.getPrettyName(getActivity(), autoStartPackage);
        mAppAutoStart.setSummary(summary);
    }

    /**
     * Finds the preference by key at the top level of the screen or one category deep and performs
     * a click on it, as if the user had tapped it; preferences nested any deeper are not reached.
     * For the theme selection key, the click opens that preference's dialog.
     */
    private void openPreference(String preference) {
        // Lazy search to the preference. Requires each Preference key to be unique here.
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            if (preferenceScreen.getPreference(i) instanceof PreferenceCategory) {
                PreferenceCategory category = (PreferenceCategory) preferenceScreen.getPreference(i);
                for (int j = 0; j < category.getPreferenceCount(); j++) {
                    if (category.getPreference(j).equals(findPreference(preference))) {
                        category.getPreference(j).performClick();
                    }
                }
            } else {
                if (preferenceScreen.getPreference(i).equals(findPreference(preference))) {
                    preferenceScreen.getPreference(i).performClick();
                }
            }
        }
    }
}
