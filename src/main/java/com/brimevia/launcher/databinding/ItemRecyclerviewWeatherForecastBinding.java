/*
 * Binds the item_recyclerview_weather_forecast layout, exposing its day-of-week, icon, max and min
 * temperature views as final fields over a LinearLayout root. inflate builds the tree and passes
 * it to bind, which searches for the four children in a fixed order. bind either returns a binding
 * with all four or throws before any instance exists.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class ItemRecyclerviewWeatherForecastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView weatherForecastDayOfWeek;

  @NonNull
  public final ImageView weatherForecastIcon;

  @NonNull
  public final TextView weatherForecastMaxTemp;

  @NonNull
  public final TextView weatherForecastMinTemp;

  /**
   * Private; bind is the only caller and passes views already confirmed to be non-null.
   */
  private ItemRecyclerviewWeatherForecastBinding(@NonNull LinearLayout rootView,
      @NonNull TextView weatherForecastDayOfWeek, @NonNull ImageView weatherForecastIcon,
      @NonNull TextView weatherForecastMaxTemp, @NonNull TextView weatherForecastMinTemp) {
    this.rootView = rootView;
    this.weatherForecastDayOfWeek = weatherForecastDayOfWeek;
    this.weatherForecastIcon = weatherForecastIcon;
    this.weatherForecastMaxTemp = weatherForecastMaxTemp;
    this.weatherForecastMinTemp = weatherForecastMinTemp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewWeatherForecastBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the view is detached and has no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewWeatherForecastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens below when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_recyclerview_weather_forecast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewWeatherForecastBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each of the four lookups, so on a break it holds the first missing
    // one; if the day, icon and max views are found but min is not, the error names
    // weather_forecast_min_temp.
    missingId: {
      id = R.id.weather_forecast_day_of_week;
      TextView weatherForecastDayOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (weatherForecastDayOfWeek == null) {
        break missingId;
      }

      id = R.id.weather_forecast_icon;
      ImageView weatherForecastIcon = ViewBindings.findChildViewById(rootView, id);
      if (weatherForecastIcon == null) {
        break missingId;
      }

      id = R.id.weather_forecast_max_temp;
      TextView weatherForecastMaxTemp = ViewBindings.findChildViewById(rootView, id);
      if (weatherForecastMaxTemp == null) {
        break missingId;
      }

      id = R.id.weather_forecast_min_temp;
      TextView weatherForecastMinTemp = ViewBindings.findChildViewById(rootView, id);
      if (weatherForecastMinTemp == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root.
      return new ItemRecyclerviewWeatherForecastBinding((LinearLayout) rootView,
          weatherForecastDayOfWeek, weatherForecastIcon, weatherForecastMaxTemp,
          weatherForecastMinTemp);
    }
    // Resolves id to its resource name so the message identifies which of the four views was
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
