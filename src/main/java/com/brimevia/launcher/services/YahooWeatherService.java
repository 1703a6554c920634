/*
 * Fetches Yahoo weather on a repeating inexact alarm and publishes it to the rest of the app. Each
 * alarm-started intent is first checked for a network and against a ten-second throttle. It then
 * either polls by a stored woeid or resolves coordinates. Coordinates come from the fused location
 * provider when Google Play Services are available, and from the IpInfo GeoIP lookup when they are
 * not or when any location step fails. Every location path ends in pollYahooWeather, which
 * disconnects the Play Services client, fetches the forecast and validates it step by step. A
 * good, newer forecast stores its city and dates in QueryPreferences, is posted as a sticky
 * WeatherEvent and is written as JSON to disk, while failures set the bad-update flag instead.
 */
package com.brimevia.launcher.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.brimevia.launcher.events.WeatherEvent;
import com.brimevia.launcher.model.IpInfoGeoIp;
import com.brimevia.launcher.model.TelizeGeoIp;
import com.brimevia.launcher.model.YahooWeatherForecast;
import com.brimevia.launcher.model.YahooWeatherSearchWoeid;
import com.brimevia.launcher.utils.IpInfoFetcher;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.TelizeFetcher;
import com.brimevia.launcher.utils.Utils;
import com.brimevia.launcher.utils.YahooWeatherFetcher;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Each onHandleIntent runs on the IntentService worker thread; the Play Services client and its
 * availability code belong to the instance and are set up in onCreate before any intent is
 * handled.
 */
public class YahooWeatherService extends IntentService {
    private static final String TAG = "YahooWeatherService";

    /**
     * One hour in milliseconds (3,600,000).
     */
    private static final long DEFAULT_POLL_INTERVAL = AlarmManager.INTERVAL_HOUR;
    /**
     * Uptime in milliseconds of the last accepted request; being static, the throttle holds across
     * service instances in the same process.
     */
    private static long sLastUpdate = 0;

    /**
     * Builds the explicit intent that both alarm methods wrap; they must use this same intent and
     * request code 0 so their PendingIntents match.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, YahooWeatherService.class);
    }

    private GoogleApiClient mGoogleApiClient;
    /**
     * Result of the Play Services check in onCreate; only ConnectionResult.SUCCESS builds
     * mGoogleApiClient, so with any other code the client is null.
     */
    private int mErrorCode;

    public YahooWeatherService() {
        // The name passed to IntentService names its worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // check Google Play Services availability
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        mErrorCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

        // Connecting is left to onHandleIntent; once connected, onConnected starts the fused
        // location request, so the network-location path continues asynchronously from here.
        if (mErrorCode == ConnectionResult.SUCCESS) {
            // Google Play Services available, use FusedLocationProviderApi
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(
                            new GoogleApiClient.ConnectionCallbacks() {
                                @Override
                                public void onConnected(Bundle connectionHint) {
                                    useFusedLocation();
                                }

                                @Override
                                public void onConnectionSuspended(int cause) {
                                    // do nothing
                                }
                            }
                    )
                    .build();
        }
    }

    public static void setServiceAlarm(Context context, boolean isOn) {
        Intent intent = YahooWeatherService.newIntent(context);
        // Flags 0 creates or reuses the PendingIntent for this intent and request code.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (isOn) {
            // ELAPSED_REALTIME counts time since boot and does not wake the device; the first
            // trigger is now, then roughly hourly, with the system free to batch deliveries.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(),
                    DEFAULT_POLL_INTERVAL,
                    pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself, not only the alarm, is what makes
            // isServiceAlarmOn report false afterwards.
            pendingIntent.cancel();
        }
    }

    public static boolean isServiceAlarmOn(Context context) {
        Intent i = YahooWeatherService.newIntent(context);
        // FLAG_NO_CREATE returns null instead of creating one, so a non-null result means a
        // matching PendingIntent from setServiceAlarm(true) still exists.
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_NO_CREATE);
        return pi != null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a connection nothing is fetched and sLastUpdate stays unchanged, so the next
        // request is not throttled.
        if (!Utils.isNetworkAvailableAndConnected(this)) {
            return;
        }

        // ignore requests made within 10 seconds of the previous one
        long now = SystemClock.uptimeMillis();
        long elapsedMillis = now - sLastUpdate;
        // Example: a previous accepted request at uptime 100,000 ms and this one at 105,000 ms
        // give 5,000 < 10,000, so it is dropped; at 112,000 ms it runs and becomes the new
        // reference.
        if (elapsedMillis < (10 * 1000)) {
            // last weather update request is from less than 10 seconds ago, aborting
            Log.i(TAG, "Last weather update request is from less than 10 seconds ago, aborting...");
            return;
        } else {
            // update last update
            sLastUpdate = now;
        }

        // check if user wants to use network based (WOEID) weather or GPS based (lat and lon)
        if (!QueryPreferences.isWeatherUsingNetworkLocation(this)) {
            // The stored woeid goes in as a single vararg, which selects the woeid form of the
            // Yahoo request.
            pollYahooWeather(QueryPreferences.getWeatherWoeid(this));
        } else {
            // poll Google Play
            if (mErrorCode == ConnectionResult.SUCCESS) {
                // connect returns at once; the weather fetch continues from onConnected through
                // useFusedLocation.
                mGoogleApiClient.connect();
            } else {
                // google play services are not installed, it could be also unavailable for
                // other errors but they're not handled
                Log.e(TAG, "Google Play Services are not installed, using BrimeVia Services API");
                // useBrimeViaServices falls back to the IpInfo GeoIP API for the location.
                useBrimeViaServices();
            }
        }
    }

    private void useFusedLocation() {
        // Asks for a single high-accuracy fix with no interval; the fix is read in
        // onLocationAvailability through getLastLocation rather than taken from onLocationResult.
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setNumUpdates(1);
        request.setInterval(0);

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    request,
                    new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            super.onLocationResult(locationResult);
                        }

                        @Override
                        public void onLocationAvailability(LocationAvailability locationAvailability) {
                            super.onLocationAvailability(locationAvailability);

                            // When the provider reports no location available, coordinates come
                            // from the GeoIP lookup instead.
                            boolean falledBack = !locationAvailability.isLocationAvailable();
                            Location location = null;

                            if (falledBack) {
                                Log.i(TAG, "Can't get a fix from FusedLocationProvider... falling back to BrimeVia Services API");
                                useBrimeViaServices();
                            } else {
                                try {
                                    location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                } catch (SecurityException e) {
                                    // location stays null, so the branch below falls back to
                                    // IpInfo.
                                    Log.e(TAG, "Permission has been rejected by the user... falling back to IpInfo GeoIP API");
                                }

                                // check for location validity
                                if (location != null) {
                                    Log.i(TAG, "Got a fix from FusedLocationProvider " + location);
                                    // Coordinates are passed as decimal strings, the two-argument
                                    // form of pollYahooWeather.
                                    pollYahooWeather(Double.toString(location.getLatitude()),
                                            Double.toString(location.getLongitude()));
                                } else {
                                    useBrimeViaServices();
                                }
                            }
                        }
                    }, null);
        } catch (SecurityException e) {
            // Thrown when location permission is missing at request time; the GeoIP path then
            // supplies the location.
            Log.e(TAG, "Permission has been rejected by the user... falling back to IpInfo GeoIP API");
            useBrimeViaServices();
        }
    }

    /**
     * Hands the Telize GeoIP latitude and longitude straight to pollYahooWeather; an error marks
     * the weather update as bad.
     */
    private void useTelizeGeoIp() {
        final TelizeFetcher telizeFetcher = new TelizeFetcher(this);

        telizeFetcher.setResponseObserver(new TelizeFetcher.ResponseObserver() {
            @Override
            public void onSuccess(TelizeGeoIp telizeGeoIpObject) {
                pollYahooWeather(
                        telizeGeoIpObject.getLatitude(),
                        telizeGeoIpObject.getLongitude()
                );
            }

            @Override
            public void onError() {
                Log.e(TAG, "Telize GeoIp API error...");
                QueryPreferences.setWeatherBadUpdate(getApplicationContext(), true);
            }
        });

        telizeFetcher.getGeoIp();
    }

    private void useIpInfoGeoIp() {
        final IpInfoFetcher ipInfoFetcher = new IpInfoFetcher(this);

        ipInfoFetcher.setResponseObserver(new IpInfoFetcher.ResponseObserver() {
            @Override
            public void onSuccess(IpInfoGeoIp ipInfoGeoIpObject) {
                String loc = ipInfoGeoIpObject.getLoc();
                // The loc value is split on the comma into latitude then longitude; for example
                // "45.46,9.19" gives "45.46" and "9.19".
                String[] locArray = loc.split(",");

                pollYahooWeather(locArray[0], locArray[1]);
            }

            @Override
            public void onError() {
                Log.e(TAG, "IpInfo GeoIp API error...");
                // No weather request is made; the bad-update flag records the failed attempt.
                QueryPreferences.setWeatherBadUpdate(getApplicationContext(), true);
            }
        });

        ipInfoFetcher.getGeoIp();
    }

    /**
     * Common fallback for every location failure: releases the Play Services client if it is
     * connected, then resolves coordinates through IpInfo. The null check covers devices without
     * Play Services, where the client is never built.
     */
    private void useBrimeViaServices() {
        // No location comes from Play services now: let the client go.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        useIpInfoGeoIp();
    }

    private void pollYahooWeather(String... coords) {
        // Disconnecting first releases the location client once coordinates are known, whichever
        // path supplied them.
        if (mGoogleApiClient != null && mErrorCode == ConnectionResult.SUCCESS) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }

        final YahooWeatherFetcher yahooWeatherFetcher = new YahooWeatherFetcher(this);
        yahooWeatherFetcher.setResponseObserver(new YahooWeatherFetcher.ResponseObserver() {
            @Override
            public void onSuccess(YahooWeatherSearchWoeid yahooWeatherSearchWoeidObject) {
                // nothing
            }

            @Override
            public void onSuccess(YahooWeatherForecast yahooWeatherForecastObject) {
                // mark update as bad until the answer's weather has been read
                QueryPreferences.setWeatherBadUpdate(getApplicationContext(), true);

                // Each nested part is checked in turn; any missing part returns early with the
                // flag still set to bad.
                YahooWeatherForecast.Query query = yahooWeatherForecastObject.getQuery();
                if (query == null) return;

                YahooWeatherForecast.Results results = query.getResults();
                // An empty answer (e.g. an unknown woeid) brings no weather.
                if (results == null) return;

                YahooWeatherForecast.Channel channel = results.getChannel();
                if (channel == null) return;

                YahooWeatherForecast.Location location = channel.getLocation();
                if (location == null) return;

                // Get weather data
                YahooWeatherForecast.Item item = channel.getItem();
                if (item == null) return;

                // A pubDate that is null or does not parse yields null and keeps the update marked
                // bad.
                Date weatherPubDate = convertStringToDate(item.getPubDate());
                if (weatherPubDate == null) return;

                // mark update as good
                QueryPreferences.setWeatherBadUpdate(getApplicationContext(), false);

                // The flag is set good before this check, so same-city repeats stay good while
                // older data is set bad again inside isWeatherNewer.
                if (!isWeatherNewer(location.getCity(), weatherPubDate)) return;

                YahooWeatherForecast.Condition condition = item.getCondition();
                List<YahooWeatherForecast.Forecast> forecasts = item.getForecast();
                if (forecasts == null) return;

                // isWeatherNewer has already read the previous city before processWeatherData
                // stores the new one; reversing the order would make every update look like the
                // same city.
                processWeatherData(location,
                        condition,
                        forecasts);

                // Sticky posting keeps the latest event, so subscribers that register later still
                // receive it.
                EventBus.getDefault().postSticky(new WeatherEvent(WeatherEvent.WEATHER_UPDATED, yahooWeatherForecastObject));

                // Two timestamps: when the update was fetched, by the device clock, and when Yahoo
                // published it, which the next isWeatherNewer compares against.
                QueryPreferences.setLastWeatherUpdate(getApplicationContext(), new Date().getTime());
                QueryPreferences.setWeatherLastPubDate(getApplicationContext(), weatherPubDate.getTime());

                saveWeatherForecast(yahooWeatherForecastObject);
            }

            @Override
            public void onError() {
                Log.e(TAG, "Yahoo Weather API fetch error...");
                QueryPreferences.setWeatherBadUpdate(getApplicationContext(), true);
            }
        });

        // One string means a woeid and two mean latitude and longitude; any other count sends no
        // request.
        if (coords.length == 1) {
            yahooWeatherFetcher.getWeather(coords[0]);
        } else if (coords.length == 2) {
            // here coords contains latitude and longitude
            yahooWeatherFetcher.getWeather(coords[0], coords[1]);
        }
    }

    /**
     * Convert Yahoo date format to Java Date
     * <p/>
     * <p/>
     * FROM: "Sat, 22 Feb 2014 9:37 am ICT"
     * TO: 22/02/14 09:37
     */
    private Date convertStringToDate(String dt) {
        // check received date isn't null
        if (dt == null) {
            Log.e(TAG, "Error fetching weather for this location.");
            return null;
        }

        // split the date on spaces to pick out its parts
        String[] dateParts = dt.split(" ");
        // Example: "Sat, 22 Feb 2014 9:37 am ICT" splits into parts 1 to 5, "22", "Feb", "2014",
        // "9:37" and "am"; the weekday and trailing zone are dropped, so the result is read in the
        // device's default time zone.
        String day = dateParts[1];
        String month = dateParts[2];
        String year = dateParts[3];
        String hour = dateParts[4];
        String AMPM = dateParts[5];

        dt = day + " " + month + " " + year + " " + hour + " " + AMPM;

        // format dd MMM yyyy hh:mm a
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US);

        Date result = null;
        // Locale.US makes month and AM/PM names parse as English whatever the device locale; a
        // ParseException leaves result null.
        try {
            result = sdf.parse(dt);
        } catch (ParseException e) {
            Log.e(TAG, "Cannot parse " + dt);
        }

        return result;
    }

    /**
     * A city other than the stored one is accepted regardless of date, while for the same city the
     * publication time must be later. Example: with a stored pubDate of 1,000 ms, 2,000 returns
     * true, 1,000 returns false, and 500 returns false and marks the update bad.
     */
    private boolean isWeatherNewer(String city, Date date) {
        // load the last updated city and pubDate from prefs
        String lastCity = QueryPreferences.getWeatherLastCity(this);
        long lastPubDate = QueryPreferences.getWeatherLastPubDate(this);

        if (!city.equals(lastCity)) {
            Log.i(TAG, "Received weather for a location different from the previous one");
            return true;
        }

        if (date.getTime() == lastPubDate) {
            Log.i(TAG, "Yahoo Weather API sent the same data, skipping...");
            return false;
        } else if (date.getTime() < lastPubDate) {
            Log.i(TAG, "Yahoo Weather API sent older data, skipping...");
            QueryPreferences.setWeatherBadUpdate(this, true);
            return false;
        }

        return true;
    }

    /**
     * Logs the current condition and each forecast day, and stores the city as the last one for
     * the next isWeatherNewer check; forecasts must be non-null, which the caller ensures.
     */
    private void processWeatherData(YahooWeatherForecast.Location location, YahooWeatherForecast.Condition currentCondition, List<YahooWeatherForecast.Forecast> forecasts) {
        if (location != null) {
            String city = location.getCity();
            String country = location.getCountry();

            Log.i(TAG, "Weather for " + city + " (" + country + ")");
            QueryPreferences.setWeatherLastCity(this, city);
        }

        if (currentCondition != null) {
            String weatherCode = currentCondition.getCode();
            String weatherTemp = currentCondition.getTemp();
            String weatherLabel = currentCondition.getText();

            Log.i(TAG, "Weather (current) - code: " + weatherCode +
                    " - label: " + weatherLabel +
                    " - temperature: " + weatherTemp);
        }

        for (YahooWeatherForecast.Forecast forecast : forecasts) {
            Log.i(TAG, "Weather (forecasts) - day: " + forecast.getDay()
                    + " - code: " + forecast.getCode()
                    + " - highTemp: " + forecast.getHigh()
                    + " - lowTemp: " + forecast.getLow()
                    + " - label: " + forecast.getText());
        }
    }

    private void saveWeatherForecast(YahooWeatherForecast yahooWeatherForecastObject) {
        Gson gson = new Gson();
        // The whole response is serialized, not only the fields logged in processWeatherData.
        String json = gson.toJson(yahooWeatherForecastObject);

        try {
            // The false argument overwrites the file rather than appending, so it holds only the
            // latest forecast; a write failure is logged, and the event and preferences already
            // set stay as they are.
            FileUtils.writeStringToFile(Utils.getWeatherForecastFile(this), json, "UTF-8", false);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save Yahoo Weather Forecast data to disk");
            return;
        }

        Log.i(TAG, "Saved Yahoo Weather Forecast data to disk");
    }
}
