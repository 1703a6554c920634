/*
 * Checks the launcher's weather path: a fetch for a fixed place or for a network location, the
 * footer and forecast dialog it fills, the file it saves for the next start, the place search in
 * settings, and the rules for keeping or replacing a forecast. Each test begins with Host.reset,
 * StandIns.start and Host.boot. Fetches happen when the started YahooWeatherService is run and
 * Host.settle lets time pass. Results are read from views, QueryPreferences, the saved forecast
 * file and the sticky WeatherEvent on the default EventBus.
 */
package com.brimevia.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.brimevia.launcher.Host;
import com.brimevia.launcher.R;
import com.brimevia.launcher.events.WeatherEvent;
import com.brimevia.launcher.services.YahooWeatherService;
import com.brimevia.launcher.ui.settings.SettingsActivity;
import com.brimevia.launcher.ui.settings.SettingsFragment;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class WeatherTest {

    /**
     * Woeids sent to the weather service; the tests expect the answers for them to name London and
     * Zagreb.
     */
    private static final String LONDON = "44418";
    private static final String ZAGREB = "851128";

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void newBox() throws Exception {
        Host.reset();
        StandIns.start();
        Host.boot();
    }

    /**
     * Network location is turned off first, so the fetch uses this stored woeid rather than a
     * located place.
     */
    private void useWoeid(String woeid) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("weather_use_network_location", false).commit();
        QueryPreferences.setWeatherWoeid(mApp, woeid);
    }

    /** The home screen, once the weather fetch it asks for has been answered. */
    private LauncherActivity start() throws Exception {
        // The order matters: services started during setup are run only after the first settle,
        // and the 1500 ms settle waits for the answer before the footer is read.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Host.settle(300);
        Host.runStartedServices();
        Host.settle(1500);
        return activity;
    }

    /** One more run of the weather service, as its alarm would start it. */
    private void fetch() throws Exception {
        // Under Robolectric, startService only records the intent; Host.runStartedServices, after
        // Host.boot, is what runs it.
        mApp.startService(YahooWeatherService.newIntent(mApp));
        Host.boot();
        Host.runStartedServices();
        Host.settle(1500);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Returns the resource id the drawable was created from, so an icon can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * City and temperature joined by a space, for example "London 8°C".
     */
    private static String footer(LauncherActivity a) {
        View root = a.getWindow().getDecorView();
        return text(root, R.id.footer_weather_current_city) + " " + text(root, R.id.footer_weather_current_temp);
    }

    /**
     * Null when no WeatherEvent is sticky, which lets a test tell whether a fetch posted a
     * forecast; otherwise it returns the city named in the posted forecast.
     */
    private static String stickyCity() {
        WeatherEvent event = EventBus.getDefault().getStickyEvent(WeatherEvent.class);
        return event == null ? null
                : event.getYahooWeatherForecast().getQuery().getResults().getChannel().getLocation().getCity();
    }

    @Test
    public void fetchByPlaceFillsTheFooterAndTheSavedFile() throws Exception {
        useWoeid(LONDON);
        LauncherActivity a = start();

        assertEquals("London 8°C", footer(a));
        assertEquals(R.drawable.ic_weather_rain, icon(a.getWindow().getDecorView(), R.id.footer_weather_current_icon));
        assertEquals("London", stickyCity());
        // The saved file holds the answer's text, so the quoted city name appears in it.
        assertTrue(FileUtils.readFileToString(Utils.getWeatherForecastFile(mApp), "UTF-8").contains("\"London\""));
    }

    @Test
    public void fetchByLocationFallsBackToIpInfo() throws Exception {
        // No Play services under Robolectric: ipinfo places the box at Zagreb (the default woeid is Rome).
        LauncherActivity a = start();

        assertEquals("Zagreb 3°C", footer(a));
        assertEquals(R.drawable.ic_weather_cloudy, icon(a.getWindow().getDecorView(), R.id.footer_weather_current_icon));
        assertTrue(Utils.getWeatherForecastFile(mApp).exists());
    }

    /**
     * One string per row the RecyclerView has laid out: day, minimum and maximum joined by spaces,
     * for example "Thursday 5°C 9°C".
     */
    private static List<String> rows(Dialog dialog) {
        ViewGroup list = dialog.findViewById(R.id.weather_forecast_recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.weather_forecast_day_of_week) + " " + text(row, R.id.weather_forecast_min_temp)
                    + " " + text(row, R.id.weather_forecast_max_temp));
        }
        return rows;
    }

    /**
     * Sends a key down and a key up, then idles so that any work the key handler posted has run
     * before the caller looks.
     */
    private static void press(Dialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /**
     * The click shows the dialog through a fragment transaction; the idle lets it run before the
     * fragment is found by its tag.
     */
    private static Dialog openForecast(LauncherActivity a) {
        a.findViewById(R.id.footer_weather).performClick();
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DialogWeather")).getDialog();
    }

    @Test
    public void forecastDialogListsTheDaysAndFlipsTheScale() throws Exception {
        useWoeid(LONDON);
        LauncherActivity a = start();
        Dialog dialog = openForecast(a);

        assertEquals("London, United Kingdom", text(dialog.getWindow().getDecorView(), R.id.weather_city));
        assertEquals(List.of("Thursday 5°C 9°C", "Friday 6°C 10°C", "Saturday 4°C 8°C", "Sunday 2°C 7°C",
                "Monday 1°C 6°C"), rows(dialog));
        ViewGroup list = dialog.findViewById(R.id.weather_forecast_recyclerview);
        assertEquals(R.drawable.ic_weather_part_cloudy, icon(list.getChildAt(3), R.id.weather_forecast_icon));

        // F6 flips the scale. 5°C becomes 41°F, and 9°C becomes 48.2, shown as 48°F. The footer
        // follows: 8°C reads 46°F.
        press(dialog, KeyEvent.KEYCODE_F6);
        assertEquals(List.of("Thursday 41°F 48°F", "Friday 43°F 50°F", "Saturday 39°F 46°F", "Sunday 36°F 45°F",
                "Monday 34°F 43°F"), rows(dialog));
        assertEquals("London 46°F", footer(a));
        // MENU flips only where the star button is not available.
        press(dialog, KeyEvent.KEYCODE_MENU);
        // With the star button available, MENU leaves the scale in Fahrenheit.
        assertFalse(QueryPreferences.isTemperatureCelsius(a));

        dialog.dismiss();
        // Only now does MENU flip, taking the reopened dialog back to Celsius.
        QueryPreferences.setStarButtonNotAvailable(a, true);
        dialog = openForecast(a);
        press(dialog, KeyEvent.KEYCODE_MENU);
        assertEquals("Thursday 5°C 9°C", rows(dialog).get(0));
    }

    @Test
    public void nextStartShowsTheSavedForecastBeforeAnyFetch() throws Exception {
        useWoeid(LONDON);
        // The first start fetches and saves the forecast, then is destroyed.
        ActivityController<LauncherActivity> first = Robolectric.buildActivity(LauncherActivity.class).setup();
        Host.settle(300);
        Host.runStartedServices();
        Host.settle(1500);
        first.pause().stop().destroy();

        // The second start runs no started services, so the footer's text here comes from what the
        // first start saved.
        Host.reset();
        LauncherActivity next = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Host.settle(500);

        assertEquals("London 8°C", footer(next));
    }

    @Test
    public void placeSearchStoresTheChosenPlaceAndFetchesItsWeather() throws Exception {
        useWoeid(ZAGREB);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) s.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        Preference place = settings.findPreference("weather_search_location");
        place.performClick();
        idle();
        Dialog dialog = ((DialogFragment) s.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        SearchView search = dialog.findViewById(R.id.weather_search_woeid);
        View noResult = dialog.findViewById(R.id.weather_search_woeid_no_result);
        ViewGroup list = dialog.findViewById(R.id.weather_search_woeid_recyclerview);
        // The search field opens already expanded.
        assertFalse(search.isIconified());
        assertEquals("City", search.getQueryHint().toString());

        // The second argument true submits the query, as pressing enter would.
        search.setQuery("london", true);
        Host.settle(1500);
        assertTrue(list.isShown());
        assertEquals("London (England) - United Kingdom", text(list.getChildAt(0), R.id.item_woeid_city));

        // A search that finds nothing leaves no row of the one before to pick.
        search.setQuery("atlantis", true);
        Host.settle(1500);
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertFalse(list.isShown());

        // Typed text reaches the server whole, an '&' included.
        search.setQuery("sarajevo, bosnia & herzegovina", true);
        Host.settle(1500);
        assertTrue(list.isShown());
        assertEquals("Sarajevo (Sarajevo Canton) - Bosnia & Herzegovina", text(list.getChildAt(0), R.id.item_woeid_city));

        // A term matched by more than one place lists each match, London first.
        search.setQuery("united", true);
        Host.settle(1500);
        assertTrue(list.isShown());
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals("London (England) - United Kingdom", text(list.getChildAt(0), R.id.item_woeid_city));
        assertEquals("New York (New York) - United States", text(list.getChildAt(1), R.id.item_woeid_city));

        // Picking a row stores its city and woeid and sets the summary. The fetch that follows is
        // then run the same way as in start().
        list.getChildAt(0).performClick();
        idle();
        assertEquals("London", QueryPreferences.getWeatherCity(s));
        assertEquals(LONDON, QueryPreferences.getWeatherWoeid(s));
        assertEquals("London", place.getSummary());
        Host.boot();
        Host.runStartedServices();
        Host.settle(1500);
        assertEquals("London", stickyCity());
    }

    @Test
    public void failedFetchesLeaveTheFooterAsItWas() throws Exception {
        useWoeid(LONDON);
        LauncherActivity a = start();
        assertEquals("London 8°C", footer(a));

        // A woeid the stand-in does not know: an empty answer.
        QueryPreferences.setWeatherWoeid(a, "1");
        // An empty answer sets the bad-update flag but posts nothing, so the footer and the sticky
        // event keep London.
        fetch();
        assertTrue(QueryPreferences.isWeatherBadUpdate(a));
        assertEquals("London 8°C", footer(a));
        assertEquals("London", stickyCity());

        // The stand-in fails (its data is gone): an error answer.
        QueryPreferences.setWeatherWoeid(a, ZAGREB);
        // The flag is cleared first, so the assert below reflects only this second failure.
        QueryPreferences.setWeatherBadUpdate(a, false);
        // Pointing standins.data at a missing folder makes this fetch fail. The finally block
        // clears the property so later tests get their data back.
        System.setProperty("standins.data", "target/no-such-dir");
        try {
            fetch();
        } finally {
            System.clearProperty("standins.data");
        }
        assertTrue(QueryPreferences.isWeatherBadUpdate(a));
        assertEquals("London 8°C", footer(a));
    }

    @Test
    public void onlyANewerPubDateOrAnotherCityReplacesTheForecast() throws Exception {
        useWoeid(LONDON);
        fetch();
        // "Thu, 17 Dec 2026 08:00 AM GMT": weekday and zone dropped, read in the box's own zone.
        long pubDate = new GregorianCalendar(2026, 11, 17, 8, 0).getTimeInMillis();
        assertEquals(pubDate, QueryPreferences.getWeatherLastPubDate(mApp));

        // Each case sets the saved pubDate and city, clears the flag and the sticky event, then
        // fetches London again, whose pubDate is P. Case 0: saved P, same city, so the forecast is
        // kept and not flagged. Case 1: saved P plus one minute, so the answer is older: it is
        // kept and flagged bad. Case 2: saved P minus one minute, so it is replaced. Case 3: saved
        // P plus one minute but city Zagreb, so it is replaced because the city differs.
        long[] lastPubDates = {pubDate, pubDate + 60_000, pubDate - 60_000, pubDate + 60_000};
        String[] lastCities = {"London", "London", "London", "Zagreb"};
        boolean[] replaced = {false, false, true, true};
        boolean[] bad = {false, true, false, false};
        for (int i = 0; i < lastPubDates.length; i++) {
            QueryPreferences.setWeatherLastPubDate(mApp, lastPubDates[i]);
            QueryPreferences.setWeatherLastCity(mApp, lastCities[i]);
            QueryPreferences.setWeatherBadUpdate(mApp, false);
            // Removing the sticky event lets stickyCity show whether this fetch posted one.
            EventBus.getDefault().removeStickyEvent(WeatherEvent.class);
            fetch();
            assertEquals("case " + i, replaced[i], stickyCity() != null);
            assertEquals("case " + i, bad[i], QueryPreferences.isWeatherBadUpdate(mApp));
        }
    }

    @Test
    public void fahrenheitConversionAndUnknownWeatherCode() {
        QueryPreferences.setTemperatureCelsius(mApp, false);
        // Fahrenheit is C×9/5+32, rounded: 20 gives 68, −40 gives −40, and −1 gives 30.2, shown as
        // 30.
        assertEquals("68°F", Utils.getTemperature(mApp, "20"));
        assertEquals("-40°F", Utils.getTemperature(mApp, "-40"));
        assertEquals("30°F", Utils.getTemperature(mApp, "-1"));
        // A code the mapping does not list falls back to the refresh icon.
        assertEquals(R.drawable.ic_weather_refresh,
                shadowOf(Utils.weatherCodeToDrawable(mApp, "3200", true)).getCreatedFromResId());
    }
}
