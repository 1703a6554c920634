/*
 * Shows a dialog with a city heading and a horizontal row of daily forecasts taken from a
 * parcelled weather object. newInstance stores the weather in the fragment arguments. onCreate
 * pulls out the location and forecast list and picks a text color pair from the dark-dialog
 * preference. onCreateDialog builds the view and attaches the adapter, whose holders read those
 * colors and that list. A key listener flips the stored Celsius setting on a short press of F6, or
 * of Menu when the star-button preference says so, then rebinds every row and posts an update
 * event on the default EventBus.
 */
package com.brimevia.launcher.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.R;
import com.brimevia.launcher.events.WeatherEvent;
import com.brimevia.launcher.model.YahooWeatherForecast;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WeatherDialog extends DialogFragment {

    private static final String TAG = "WeatherDialog";
    /**
     * Bundle key under which newInstance stores the weather and onCreate reads it back.
     */
    private static final String ARG_WEATHER = "weather";

    private YahooWeatherForecast.Location mLocation;
    private YahooWeatherForecast.Condition mCondition;
    private List<YahooWeatherForecast.Forecast> mForecasts;
    private TextView mCity;
    private RecyclerView mForecastRecyclerView;
    private ForecastAdapter mForecastAdapter;

    /**
     * Set on each key-down to true only when the event is not an auto-repeat, then read on the
     * matching key-up, so holding the key down does not toggle the scale.
     */
    private boolean mIsShortPress;
    /**
     * When true, the Menu key toggles the temperature scale just as F6 does.
     */
    private boolean mIsStarButtonNotAvailable;
    /**
     * Chooses the text color pair below and is passed inverted to the icon lookup for each
     * forecast.
     */
    private boolean mIsDialogDark;
    private int mTextColorPrimary;
    private int mTextColorSecondary;

    /**
     * The weather travels in the arguments bundle rather than a field, so the framework can
     * restore it when it recreates the fragment.
     */
    public static WeatherDialog newInstance(YahooWeatherForecast weather) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_WEATHER, weather);
        WeatherDialog fragment = new WeatherDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance, and each getter in the chains below must
        // return a value for the fields to be filled.
        YahooWeatherForecast weather = getArguments().getParcelable(ARG_WEATHER);

        mLocation = weather.getQuery().getResults().getChannel().getLocation();
        mCondition = weather.getQuery().getResults().getChannel().getItem().getCondition();
        mForecasts = weather.getQuery().getResults().getChannel().getItem().getForecast();
        mForecastAdapter = new ForecastAdapter();
        mIsStarButtonNotAvailable = QueryPreferences.isStarButtonNotAvailable(getActivity());
        mIsDialogDark = QueryPreferences.isDialogDark(getActivity());

        // A dark dialog uses the theme's normal text colors and a light one the inverse pair. The
        // colors are fixed here, once, so holders created later read these values even if the
        // preference changes while the dialog is open.
        if (mIsDialogDark) {
            mTextColorPrimary = Utils.getTextColorPrimary(getActivity());
            mTextColorSecondary = Utils.getTextColorSecondary(getActivity());
        } else {
            mTextColorPrimary = Utils.getTextColorPrimaryInverse(getActivity());
            mTextColorSecondary = Utils.getTextColorSecondaryInverse(getActivity());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog attaches the view itself through
        // setView.
        View v = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.dialog_weather, null);

        mCity = v.findViewById(R.id.weather_city);
        // The title is a formatted string resource that takes the city and then the country as its
        // two arguments.
        mCity.setText(getString(R.string.weatherDialog_title, mLocation.getCity(), mLocation.getCountry()));

        mForecastRecyclerView = v.findViewById(R.id.weather_forecast_recyclerview);
        // The forecast list is set once in onCreate and never resized while the dialog is shown,
        // which is what setHasFixedSize assumes.
        mForecastRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        mForecastRecyclerView.setLayoutManager(layoutManager);
        mForecastRecyclerView.setAdapter(mForecastAdapter);

        int dialogTheme = Utils.getDialogTheme(getActivity());

        return new AlertDialog.Builder(getActivity(), dialogTheme)
                .setView(v)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // F6 key-down is consumed here so only its key-up acts. Menu key-down is
                        // not consumed and still reaches other handlers.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            mIsShortPress = (event.getRepeatCount() == 0);
                            if (keyCode == KeyEvent.KEYCODE_F6) {
                                return true;
                            }

                        } else if (event.getAction() == KeyEvent.ACTION_UP) {
                            // Any other key, or Menu while the star button is available, falls
                            // through to return false, so the dialog keeps its default handling,
                            // for example Back.
                            if (keyCode == KeyEvent.KEYCODE_F6 ||
                                    (keyCode == KeyEvent.KEYCODE_MENU && mIsStarButtonNotAvailable)) {

                                if (mIsShortPress) {

                                    // Flips the stored scale: if the setting currently says
                                    // Celsius it is saved as false, and the reverse.
                                    boolean currentScale = QueryPreferences.isTemperatureCelsius(getActivity());

                                    QueryPreferences.setTemperatureCelsius(getActivity(), !currentScale);

                                    // Rebinds every row so each temperature is formatted again
                                    // after the setting has changed.
                                    mForecastAdapter.notifyDataSetChanged();

                                    // Posts the update action with a null payload so other
                                    // subscribers learn that the temperature setting changed.
                                    EventBus.getDefault().post(new WeatherEvent(WeatherEvent.WEATHER_UPDATED, null));

                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                })
                .create();
    }

    /**
     * Row for one forecast day; the text colors are applied once in the constructor because they
     * are the same for every row.
     */
    private class ForecastHolder extends RecyclerView.ViewHolder {

        private YahooWeatherForecast.Forecast mForecast;
        private TextView mForecastDayOfWeek;
        private ImageView mForecastIcon;
        private TextView mForecastMinTemp;
        private TextView mForecastMaxTemp;

        public ForecastHolder(View itemView) {
            super(itemView);

            mForecastDayOfWeek = itemView.findViewById(R.id.weather_forecast_day_of_week);
            mForecastDayOfWeek.setTextColor(mTextColorPrimary);

            mForecastIcon = itemView.findViewById(R.id.weather_forecast_icon);

            mForecastMinTemp = itemView.findViewById(R.id.weather_forecast_min_temp);
            mForecastMinTemp.setTextColor(mTextColorSecondary);

            mForecastMaxTemp = itemView.findViewById(R.id.weather_forecast_max_temp);
            mForecastMaxTemp.setTextColor(mTextColorSecondary);
        }

        public void bindForecast(YahooWeatherForecast.Forecast forecast) {
            mForecast = forecast;
            mForecastDayOfWeek.setText(getLocalizedDayOfWeek(mForecast.getDay()));
            // The icon is chosen from the forecast's weather code, and the third argument is true
            // only for a light dialog.
            mForecastIcon.setImageDrawable(Utils.weatherCodeToDrawable(getActivity(), mForecast.getCode(), !mIsDialogDark));
            mForecastMinTemp.setText(Utils.getTemperature(getActivity(), mForecast.getLow()));
            mForecastMaxTemp.setText(Utils.getTemperature(getActivity(), mForecast.getHigh()));
        }
    }

    private class ForecastAdapter extends RecyclerView.Adapter<ForecastHolder> {

        public ForecastAdapter() {
        }

        @Override
        public ForecastHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_recyclerview_weather_forecast, parent, false);
            return new ForecastHolder(v);
        }

        @Override
        public void onBindViewHolder(ForecastHolder holder, int position) {
            // Positions index straight into the list read in onCreate; getItemCount returns that
            // list's size.
            YahooWeatherForecast.Forecast forecast = mForecasts.get(position);
            holder.bindForecast(forecast);
        }

        @Override
        public int getItemCount() {
            return mForecasts.size();
        }
    }

    /**
     * Maps the three-letter English day abbreviations to localized string resources. Anything else
     * comes back unchanged, for example "Mon" yields the Monday resource while "Lun" is returned
     * as "Lun".
     */
    private String getLocalizedDayOfWeek(String dayOfWeek) {
        switch (dayOfWeek) {
            case "Mon":
                return getString(R.string.weatherDialog_dayOfWeek_monday);
            case "Tue":
                return getString(R.string.weatherDialog_dayOfWeek_tuesday);
            case "Wed":
                return getString(R.string.weatherDialog_dayOfWeek_wednesday);
            case "Thu":
                return getString(R.string.weatherDialog_dayOfWeek_thursday);
            case "Fri":
                return getString(R.string.weatherDialog_dayOfWeek_friday);
            case "Sat":
                return getString(R.string.weatherDialog_dayOfWeek_saturday);
            case "Sun":
                return getString(R.string.weatherDialog_dayOfWeek_sunday);
            default:
                return dayOfWeek;
        }
    }
}
