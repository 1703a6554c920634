/*
 * Binds the dialog_weather layout: a LinearLayout root with a city text view and a forecast
 * RecyclerView. inflate builds the tree and hands it to bind, which looks up the city first and
 * the forecast list second. bind throws with the resource name of the first view it cannot find.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class DialogWeatherBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView weatherCity;

    @NonNull
    public final RecyclerView weatherForecastRecyclerview;

    private DialogWeatherBinding(@NonNull LinearLayout rootView, @NonNull TextView weatherCity,
            @NonNull RecyclerView weatherForecastRecyclerview) {
        this.rootView = rootView;
        this.weatherCity = weatherCity;
        this.weatherForecastRecyclerview = weatherForecastRecyclerview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogWeatherBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogWeatherBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches. When attachToParent is true, the view is added to the parent
        // afterwards, and the parent must be non-null.
        View root = inflater.inflate(R.layout.dialog_weather, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogWeatherBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to report its resource ID.
        int id;
        // With weather_city absent, id stays R.id.weather_city at the break, and the forecast list
        // is not checked.
        missingId: {
            id = R.id.weather_city;
            TextView weatherCity = ViewBindings.findChildViewById(rootView, id);
            if (weatherCity == null) {
                break missingId;
            }

            id = R.id.weather_forecast_recyclerview;
            RecyclerView weatherForecastRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (weatherForecastRecyclerview == null) {
                break missingId;
            }

            // The root cast is unchecked, so a root that is not a LinearLayout throws
            // ClassCastException here.
            return new DialogWeatherBinding((LinearLayout) rootView, weatherCity,
                    weatherForecastRecyclerview);
        }
        // getResourceName throws Resources.NotFoundException if id is not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
