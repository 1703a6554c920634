/*
 * Inflates or binds R.layout.fragment_launcher, a RelativeLayout tree, and keeps typed final
 * references to 21 of its descendants: header and background images, footer icons in a bottom bar,
 * weather text and icon views, and four horizontal recycler views. inflate creates the tree and
 * passes it straight to bind, so both entry points share one validation path. bind resolves every
 * view by id in a fixed order and either returns a fully populated instance or throws naming the
 * first id it could not find, so no field is ever null.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;
import com.brimevia.launcher.ui.widgets.FavoritesHorizontalRecyclerView;
import com.brimevia.launcher.ui.widgets.HorizontalRecyclerView;

public final class FragmentLauncherBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final FrameLayout circularRevealView;

  /**
   * findChildViewById returns a generic type, so if the view with this id is of another class, the
   * assignment in bind throws ClassCastException rather than the missing-view message.
   */
  @NonNull
  public final FavoritesHorizontalRecyclerView favouriteAppsRecyclerview;

  @NonNull
  public final ImageView footerAddWidget;

  @NonNull
  public final ImageView footerClearMemory;

  @NonNull
  public final ImageView footerLauncherSettings;

  @NonNull
  public final ImageView footerNetwork;

  @NonNull
  public final ImageView footerPower;

  @NonNull
  public final ImageView footerSettings;

  @NonNull
  public final ImageView footerStorage;

  /**
   * footerWeather and the three footerWeatherCurrent fields are separate lookups; the city, icon
   * and temperature views are not read through footerWeather.
   */
  @NonNull
  public final LinearLayout footerWeather;

  @NonNull
  public final TextView footerWeatherCurrentCity;

  @NonNull
  public final ImageView footerWeatherCurrentIcon;

  @NonNull
  public final TextView footerWeatherCurrentTemp;

  @NonNull
  public final HorizontalRecyclerView highlightedAppsRecyclerview;

  @NonNull
  public final ImageView launcherAddImage;

  @NonNull
  public final ImageView launcherBackground;

  @NonNull
  public final LinearLayout launcherHeader;

  @NonNull
  public final HorizontalRecyclerView notificationsRecyclerview;

  @NonNull
  public final ImageView brimeviaWatermark;

  @NonNull
  public final HorizontalRecyclerView widgetsRecyclerview;

  /**
   * Private, so only bind builds instances, after every argument was found non-null. Arguments are
   * positional and many share the ImageView type, so swapping two at the call in bind would still
   * compile but bind the wrong views.
   */
  private FragmentLauncherBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull FrameLayout circularRevealView,
      @NonNull FavoritesHorizontalRecyclerView favouriteAppsRecyclerview,
      @NonNull ImageView footerAddWidget, @NonNull ImageView footerClearMemory,
      @NonNull ImageView footerLauncherSettings, @NonNull ImageView footerNetwork,
      @NonNull ImageView footerPower, @NonNull ImageView footerSettings,
      @NonNull ImageView footerStorage, @NonNull LinearLayout footerWeather,
      @NonNull TextView footerWeatherCurrentCity, @NonNull ImageView footerWeatherCurrentIcon,
      @NonNull TextView footerWeatherCurrentTemp,
      @NonNull HorizontalRecyclerView highlightedAppsRecyclerview,
      @NonNull ImageView launcherAddImage, @NonNull ImageView launcherBackground,
      @NonNull LinearLayout launcherHeader,
      @NonNull HorizontalRecyclerView notificationsRecyclerview, @NonNull ImageView brimeviaWatermark,
      @NonNull HorizontalRecyclerView widgetsRecyclerview) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.circularRevealView = circularRevealView;
    this.favouriteAppsRecyclerview = favouriteAppsRecyclerview;
    this.footerAddWidget = footerAddWidget;
    this.footerClearMemory = footerClearMemory;
    this.footerLauncherSettings = footerLauncherSettings;
    this.footerNetwork = footerNetwork;
    this.footerPower = footerPower;
    this.footerSettings = footerSettings;
    this.footerStorage = footerStorage;
    this.footerWeather = footerWeather;
    this.footerWeatherCurrentCity = footerWeatherCurrentCity;
    this.footerWeatherCurrentIcon = footerWeatherCurrentIcon;
    this.footerWeatherCurrentTemp = footerWeatherCurrentTemp;
    this.highlightedAppsRecyclerview = highlightedAppsRecyclerview;
    this.launcherAddImage = launcherAddImage;
    this.launcherBackground = launcherBackground;
    this.launcherHeader = launcherHeader;
    this.notificationsRecyclerview = notificationsRecyclerview;
    this.brimeviaWatermark = brimeviaWatermark;
    this.widgetsRecyclerview = widgetsRecyclerview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLauncherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLauncherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false with a non-null parent so the inflater derives layout params from it; the
    // add happens only when attachToParent is true, which then needs a non-null parent or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_launcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLauncherBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each lookup first sets id, so when a check breaks out of this labelled block, id names
    // exactly the view that was absent and control falls through to the throw below.
    missingId: {
      // Lookups run in this fixed order and stop at the first null: if both footer_power and
      // launcher_header are absent, only footer_power is reported, and launcher_header shows up on
      // the next call once that is fixed.
      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.circular_reveal_view;
      FrameLayout circularRevealView = ViewBindings.findChildViewById(rootView, id);
      if (circularRevealView == null) {
        break missingId;
      }

      id = R.id.favourite_apps_recyclerview;
      FavoritesHorizontalRecyclerView favouriteAppsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (favouriteAppsRecyclerview == null) {
        break missingId;
      }

      id = R.id.footer_add_widget;
      ImageView footerAddWidget = ViewBindings.findChildViewById(rootView, id);
      if (footerAddWidget == null) {
        break missingId;
      }

      id = R.id.footer_clear_memory;
      ImageView footerClearMemory = ViewBindings.findChildViewById(rootView, id);
      if (footerClearMemory == null) {
        break missingId;
      }

      id = R.id.footer_launcher_settings;
      ImageView footerLauncherSettings = ViewBindings.findChildViewById(rootView, id);
      if (footerLauncherSettings == null) {
        break missingId;
      }

      id = R.id.footer_network;
      ImageView footerNetwork = ViewBindings.findChildViewById(rootView, id);
      if (footerNetwork == null) {
        break missingId;
      }

      id = R.id.footer_power;
      ImageView footerPower = ViewBindings.findChildViewById(rootView, id);
      if (footerPower == null) {
        break missingId;
      }

      id = R.id.footer_settings;
      ImageView footerSettings = ViewBindings.findChildViewById(rootView, id);
      if (footerSettings == null) {
        break missingId;
      }

      id = R.id.footer_storage;
      ImageView footerStorage = ViewBindings.findChildViewById(rootView, id);
      if (footerStorage == null) {
        break missingId;
      }

      // footer_weather and its three current-weather views each get their own search from
      // rootView, which scans below every child of the root, so the weather views are found
      // whether or not they sit inside footerWeather; with a duplicate id, the first match in
      // child order is bound.
      id = R.id.footer_weather;
      LinearLayout footerWeather = ViewBindings.findChildViewById(rootView, id);
      if (footerWeather == null) {
        break missingId;
      }

      id = R.id.footer_weather_current_city;
      TextView footerWeatherCurrentCity = ViewBindings.findChildViewById(rootView, id);
      if (footerWeatherCurrentCity == null) {
        break missingId;
      }

      id = R.id.footer_weather_current_icon;
      ImageView footerWeatherCurrentIcon = ViewBindings.findChildViewById(rootView, id);
      if (footerWeatherCurrentIcon == null) {
        break missingId;
      }

      id = R.id.footer_weather_current_temp;
      TextView footerWeatherCurrentTemp = ViewBindings.findChildViewById(rootView, id);
      if (footerWeatherCurrentTemp == null) {
        break missingId;
      }

      id = R.id.highlighted_apps_recyclerview;
      HorizontalRecyclerView highlightedAppsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (highlightedAppsRecyclerview == null) {
        break missingId;
      }

      id = R.id.launcher_add_image;
      ImageView launcherAddImage = ViewBindings.findChildViewById(rootView, id);
      if (launcherAddImage == null) {
        break missingId;
      }

      id = R.id.launcher_background;
      ImageView launcherBackground = ViewBindings.findChildViewById(rootView, id);
      if (launcherBackground == null) {
        break missingId;
      }

      id = R.id.launcher_header;
      LinearLayout launcherHeader = ViewBindings.findChildViewById(rootView, id);
      if (launcherHeader == null) {
        break missingId;
      }

      id = R.id.notifications_recyclerview;
      HorizontalRecyclerView notificationsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (notificationsRecyclerview == null) {
        break missingId;
      }

      // brimevia_watermark is checked between notifications_recyclerview and widgets_recyclerview,
      // the same slot it has in the constructor arguments; a view added to this chain must also be
      // passed in the matching position at the return below.
      id = R.id.brimevia_watermark;
      ImageView brimeviaWatermark = ViewBindings.findChildViewById(rootView, id);
      if (brimeviaWatermark == null) {
        break missingId;
      }

      id = R.id.widgets_recyclerview;
      HorizontalRecyclerView widgetsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (widgetsRecyclerview == null) {
        break missingId;
      }

      // The root is cast only after all 21 lookups succeed, so a root that is not a RelativeLayout
      // surfaces as ClassCastException rather than as the missing-view message.
      return new FragmentLauncherBinding((RelativeLayout) rootView, bottomBar, circularRevealView,
          favouriteAppsRecyclerview, footerAddWidget, footerClearMemory, footerLauncherSettings,
          footerNetwork, footerPower, footerSettings, footerStorage, footerWeather,
          footerWeatherCurrentCity, footerWeatherCurrentIcon, footerWeatherCurrentTemp,
          highlightedAppsRecyclerview, launcherAddImage, launcherBackground, launcherHeader,
          notificationsRecyclerview, brimeviaWatermark, widgetsRecyclerview);
    }
    // getResourceName returns the "package:type/entry" form, so a missing footer_storage gives a
    // message ending in ":id/footer_storage".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
