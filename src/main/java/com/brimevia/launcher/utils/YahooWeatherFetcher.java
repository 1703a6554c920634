package com.brimevia.launcher.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevia.launcher.model.YahooWeatherForecast;
import com.brimevia.launcher.model.YahooWeatherSearchWoeid;
import com.brimevia.launcher.volley.GsonRequest;
import com.brimevia.launcher.volley.VolleyHelper;

/**
 * Builds YQL URLs for weather and location searches and sends them through the shared Volley
 * queue, reporting to one observer.
 */
public class YahooWeatherFetcher {

    private Context mContext;
    private ResponseObserver mObserver;
    private static final String TAG = "YahooWeather";

    private static final String YQL_URL = "http://query.yahooapis.com/v1/public/yql?q=";
    private static final String USE_JSON = "&format=json";
    private static final String SEARCH_WEATHER_FROM_GEODATA = "select * from weather.forecast where woeid in (SELECT woeid FROM geo.places WHERE text=\"($geodata)\")";
    private static final String SEARCH_WOEID_FROM_QUERY = "select * from geo.places where text=\"$query\"";
    private static final String SEARCH_WEATHER_FROM_WOEID = "select * from weather.forecast WHERE woeid=\"$woeid\"";
    /**
     * This is appended after the WHERE condition, so it has to begin with " and ".
     */
    private static final String RESULT_IN_CELSIUS = " and u=\"c\"";

    /**
     * Response observer interface. Call setResponseObserver to register.
     *
     */
    public interface ResponseObserver {
        /**
         * A single observer serves both searches, and onError does not say which request failed.
         */
        public void onSuccess(YahooWeatherForecast forecastData);
        public void onSuccess(YahooWeatherSearchWoeid searchData);
        public void onError();
    }

    /**
     * Register a callback to be invoked when search results response events.
     *
     * @param observer
     *            The observer callback.
     */
    public void setResponseObserver(YahooWeatherFetcher.ResponseObserver observer) {
        mObserver = observer;
    }

    /**
     * Construct the class.
     *
     * @param context
     *            The context.
     */
    public YahooWeatherFetcher(Context context) {
        mContext = context;
    }

    /**
     * Build the URL the calling application should use to search for Yahoo weather data from geodata.
     *
     * @return YQL URL that can be used to query for weather data.
     */
    private String buildSearchWeatherFromGeoDataUrl(String lat, String lon) {
        // Only spaces become %20, while commas, quotes and parentheses go in as written. For lat
        // "48.1" and lon "11.6" the place text becomes "(48.1,11.6)", and the Celsius condition
        // follows the nested select.
        return YQL_URL +
                SEARCH_WEATHER_FROM_GEODATA.replace("$geodata", lat+","+lon).replace(" ", "%20") +
                RESULT_IN_CELSIUS.replace(" ", "%20") +
                USE_JSON;
    }

    /**
     * Build the URL the calling application should use to search for a woeid from a query.
     *
     * @return YQL URL that can be used to query for available locations.
     */
    private String buildSearchWoeidFromQueryUrl(String query) {
        // The query sits inside double quotes with its backslashes and quotes escaped, and the
        // whole statement is URL-encoded, so typed text such as '&' or '#' stays in the query.
        return YQL_URL +
                Uri.encode(SEARCH_WOEID_FROM_QUERY.replace("$query",
                        query.replace("\\", "\\\\").replace("\"", "\\\""))) +
                USE_JSON;
    }
    /**
     * Build the URL the calling application should use to search for Yahoo weather data from a woeid.
     *
     * @return YQL URL that can be used to query for weather data.
     */
    private String buildSearchWeatherFromWoeidUrl(String woeid) {
        return YQL_URL +
                SEARCH_WEATHER_FROM_WOEID.replace("$woeid",woeid).replace(" ", "%20") +
                RESULT_IN_CELSIUS.replace(" ", "%20") +
                USE_JSON;
    }

    /**
     * Search Yahoo for weather data. Pass woeid or lat and lon values.
     *
     * @param data
     *            Either a woeid, or latitude and longitude.
     */
    public void getWeather(String... data) {
        String url = "";

        // One argument is taken as a woeid and two as latitude and longitude. Any other count
        // leaves url empty, and the request is still built and queued.
        if (data.length == 1) {
            url = buildSearchWeatherFromWoeidUrl(data[0]);
        } else if (data.length == 2) {
            url = buildSearchWeatherFromGeoDataUrl(data[0],data[1]);
        }

        // Initiate a request for the forecast.
        GsonRequest<YahooWeatherForecast> jsObjRequest = new GsonRequest<YahooWeatherForecast>
                (url, YahooWeatherForecast.class, null, new Response.Listener<YahooWeatherForecast>() {
                    @Override
                    public void onResponse(YahooWeatherForecast response) {
                        // The observer is read when the response arrives, so one registered after
                        // the call still receives it. With none set, the result is dropped.
                        if (mObserver != null) {
                            mObserver.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error is logged only when one is given, and the observer is told
                        // either way.
                        if (error != null) {
                            Log.e(TAG, "Error: " + error.getMessage());
                        }
                        if (mObserver != null) {
                            mObserver.onError();
                        }
                    }
                });

        //more tries to handle connecting issues.
        int MY_SOCKET_TIMEOUT_MS = 2500;
        int DEFAULT_MAX_RETRIES = 3;
        // This allows one first attempt plus up to 3 retries, starting at a 2500 ms timeout scaled
        // by the default backoff multiplier between tries. getWoeid sets no policy here.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adds the request to the request queue.
        VolleyHelper.getInstance(mContext).add(jsObjRequest, TAG);
    }

    /**
     * Search Yahoo for a woeid for a query string.
     *
     * @param query
     *            Query string used as a search parameter to retrieve a location list.
     */
    public void getWoeid(String query) {
        String url = buildSearchWoeidFromQueryUrl(query);

        // Initiate a request for the location search.
        GsonRequest<YahooWeatherSearchWoeid> jsObjRequest = new GsonRequest<YahooWeatherSearchWoeid>
                (url, YahooWeatherSearchWoeid.class, null, new Response.Listener<YahooWeatherSearchWoeid>() {
                    @Override
                    public void onResponse(YahooWeatherSearchWoeid response) {
                        if (mObserver != null)
                            mObserver.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Log.e(TAG, "Error: " + error.getMessage());
                        }
                        if (mObserver != null) {
                            mObserver.onError();
                        }
                    }
                });

        // Adds the request to the request queue.
        VolleyHelper.getInstance(mContext).add(jsObjRequest, TAG);
    }
}
