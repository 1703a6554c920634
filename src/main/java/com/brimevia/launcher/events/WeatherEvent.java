/*
 * Event pairing a message code such as WEATHER_UPDATED with a YahooWeatherForecast; the
 * constructor takes both and the getters return them unchanged.
 */
package com.brimevia.launcher.events;

import com.brimevia.launcher.model.YahooWeatherForecast;

public class WeatherEvent {
    public static final String WEATHER_UPDATED = "weather_updated";

    private String mMessage;
    private YahooWeatherForecast mYahooWeatherForecast;


    public WeatherEvent(String message, YahooWeatherForecast yahooWeatherForecast) {
        mMessage = message;
        mYahooWeatherForecast = yahooWeatherForecast;
    }

    public String getMessage() {
        return mMessage;
    }

    public YahooWeatherForecast getYahooWeatherForecast() {
        return mYahooWeatherForecast;
    }
}
