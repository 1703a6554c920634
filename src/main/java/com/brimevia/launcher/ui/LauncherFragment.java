/*
 * Builds a D-pad driven home screen with five areas: a notification row; a row of highlighted apps
 * read from resource arrays, with per-label overrides kept in preferences; a row of favourite
 * apps; a row of app widgets; and a footer of buttons that also shows the current weather.
 * onCreate creates the adapters, registers broadcast receivers and turns on the background alarms,
 * and onCreateView binds the views and wires every row and button. onStart, onResume and the
 * EventBus handlers refresh the rows from preferences and posted events, and onStop and onDestroy
 * undo the registrations. Key listeners move focus between rows and share fields that hold each
 * row's last focused position, which row-level focus listeners read back through posted runnables.
 */
package com.brimevia.launcher.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.brimevia.launcher.R;
import com.brimevia.launcher.events.FavouriteAppEvent;
import com.brimevia.launcher.events.NotificationEvent;
import com.brimevia.launcher.events.WallpaperEvent;
import com.brimevia.launcher.events.WeatherEvent;
import com.brimevia.launcher.model.AppWidget;
import com.brimevia.launcher.model.FavouriteApp;
import com.brimevia.launcher.model.HighlightedApp;
import com.brimevia.launcher.model.IconTheme;
import com.brimevia.launcher.model.YahooWeatherForecast;
import com.brimevia.launcher.services.BingPhotoOfTheDayService;
import com.brimevia.launcher.services.YahooWeatherService;
import com.brimevia.launcher.ui.settings.SettingsActivity;
import com.brimevia.launcher.ui.widgets.FavoritesHorizontalRecyclerView;
import com.brimevia.launcher.ui.widgets.HorizontalRecyclerView;
import com.brimevia.launcher.utils.FavouriteAppHelper;
import com.brimevia.launcher.utils.HiddenAppsHelper;
import com.brimevia.launcher.utils.IconThemeHelper;
import com.brimevia.launcher.utils.InitializeBackground;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.SystemPropertiesProxy;
import com.brimevia.launcher.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapters and holders below are non-static inner classes, so they read and write this
 * fragment's focus fields directly and call getActivity(); they only work while the fragment is
 * attached to an activity.
 */
public class LauncherFragment extends Fragment {

    private static final String TAG = "Launcher";
    private static final String COMMAND_BROWSER = "browser";
    private static final String COMMAND_FILE_MANAGER = "file_manager";
    private static final String COMMAND_DRAWER = "drawer";
    private static final String DESTINATION_INTERNAL = "internal";
    private static final String DESTINATION_APP = "app";
    private static final String DIALOG_NOTIFICATION = "DialogNotification";
    private static final String DIALOG_WEATHER = "DialogWeather";
    private static final String DIALOG_UNMOUNT_STORAGE = "DialogUnmountStorage";
    private static final String DIALOG_HIGHLIGHTED_APP_CHOOSER = "DialogHighlightedAppChooser";
    private static final String DIALOG_WIDGET = "DialogWidget";
    /**
     * onActivityResult dispatches on these request codes. The first two come back from dialogs
     * that name this fragment as their target fragment, and the last two from activities started
     * with startActivityForResult.
     */
    private static final int REQUEST_NOTIFICATION = 0;
    private static final int REQUEST_HIGHLIGHTED_APP_CHOOSER = 1;
    private static final int REQUEST_SELECT_WIDGET = 2;
    private static final int REQUEST_CONFIGURE_WIDGET = 3;
    private ImageView mBackgroundIv;
    private ImageView mFooterPower;
    private ImageView mFooterNetwork;
    private ImageView mFooterStorage;
    private ImageView mFooterSettings;
    private ImageView mFooterClearMemory;
    private ImageView mFooterLauncherSettings;
    private LinearLayout mFooterWeather;
    private FrameLayout mCircularRevealView;
    private ImageView mFooterWeatherCurrentIcon;
    private ImageView mNotificationBanner;
    private TextView mFooterWeatherCurrentTemp;
    private TextView mFooterWeatherCurrentCity;
    private ImageView mFooterAddWidget;
    private HorizontalRecyclerView mNotificationsRecyclerView;
    private HorizontalRecyclerView mHighlightedAppsRecyclerView;
    private HorizontalRecyclerView mWidgetsRv;
    private FavoritesHorizontalRecyclerView mFavouriteAppsRecyclerView;
    /**
     * Clamped copy of mNotificationFocused, computed when the row regains focus so it never points
     * past the current last notification.
     */
    private int mNextNotificationToFocus;
    /**
     * Position of a single notification the user just cancelled, or -1 when there is none. The
     * notification holder sets it and updateNotificationAdapter consumes it to animate one removal
     * instead of redrawing the whole row.
     */
    private int mNotificationRemovedPosition = -1;
    /**
     * Last focused adapter positions per row. The holders' focus listeners write them, and the row
     * focus listeners read them to put focus back on the same item.
     */
    private int mNotificationFocused;
    private int mWidgetFocused;
    private int mHighlightedAppFocused;
    private NotificationAdapter mNotificationAdapter;
    private HighlightedAppsAdapter mHighlightedAppsAdapter;
    private WidgetsAdapter mWidgetsAdapter;
    /**
     * Set when the user cancels one or all notifications, so the next LIST_NOTIFICATIONS_CB
     * refresh pulls focus back onto the notification row.
     */
    private boolean mNotificationRemoved = false;
    /**
     * Adapter position of the favourite picked up by a long press for moving, or -1 when none is
     * picked; onBindViewHolder marks that item as selected.
     */
    private int mSelectedFavouriteApp = -1;
    private boolean mIsFavouriteAppSelected = false;
    private int mNextFavouriteAppToFocus;
    private int mFavouriteAppFocused;
    /**
     * Saved in onPause and read in onResume, so the row that had focus before the fragment paused
     * gets it back.
     */
    private boolean mFavouriteAppsRecyclerViewFocused;
    private boolean mHighlightedAppsRecyclerViewFocused;
    /**
     * Density read from the ro.sf.lcd_density system property, or -1 when it cannot be read.
     * onResume uses it to put the display back to this density whenever it differs.
     */
    private int defaultDensity = -1;

    private FavouriteAppsAdapter mFavouriteAppsAdapter;
    private FavouriteAppHelper mFavouriteAppHelper;
    /**
     * Footer or widget-row view that focus left from on DPAD_UP, starting as the power button.
     * Favourite items hand it to blockFocus on DPAD_DOWN so focus can go back down to the same
     * spot.
     */
    private View mFooterFocusedView;
    private YahooWeatherForecast mYahooWeatherForecast;
    /**
     * Notification count from the previous refresh. updateNotificationAdapter uses it to spot the
     * change from some notifications to none.
     */
    private int mPrevNotificationsCount;
    /**
     * When true, the MENU key stands in for the F6 star key in every row's key handling, and the
     * launcher settings button is shown in the footer.
     */
    private boolean mIsStarButtonNotAvailable;
    private AppWidgetHost mAppWidgetHost;
    private AppWidgetManager mAppWidgetManager;
    private BroadcastReceiver mDensityChangeReceiver;


    public static LauncherFragment newInstance() {
        return new LauncherFragment();
    }


    /**
     * Runs on package added and removed broadcasts. It rebuilds the favourite database and both
     * app rows so that installed or removed apps show up at once, then puts focus back where it
     * was.
     */
    private BroadcastReceiver appsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mFavouriteAppHelper.initializeFavouriteAppDb();
            setupFavouriteAppsAdapter();
            // The filter below registers the "package" data scheme, so the data string here is the
            // package URI of the app that changed.
            Log.e(TAG, Uri.parse(intent.getDataString()).toString());

            // This call resets mHighlightedAppFocused to the middle item, so when the row had
            // focus the element focused below is the middle one.
            // mHighlightedAppsRecyclerViewFocused is only refreshed in onPause.
            setupHighlightedAppsRecyclerView();
            if (mHighlightedAppsRecyclerViewFocused) {
                // Needed to focus the right element
                View v = mHighlightedAppsRecyclerView.getLayoutManager().findViewByPosition(mHighlightedAppFocused);
                if (v != null) {
                    v.requestFocus();
                } else {
                    mHighlightedAppsRecyclerView.requestFocus();
                }
            } else {
                // When the highlighted row did not have focus at the last pause, focus goes to the
                // last footer or widget view recorded by the footer key listener or the widget
                // row.
                mFooterFocusedView.requestFocus();
            }

        }
    };

    /**
     * Reloads the banner image whenever the status-and-information broadcast registered in
     * onCreate arrives.
     */
    private final BroadcastReceiver uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAdBannerImage();
        }
    };
    private BroadcastReceiver mConnectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.i(TAG, "Connectivity has changed");
            // The network type is checked one second after the broadcast, not at once. The Handler
            // is created inside onReceive, which runs on the main thread for a receiver registered
            // this way, so the runnable runs on the main thread too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int networkType = Utils.getConnectedNetworkType(context);

                    // UI
                    updateFooterNetworkUI(networkType);
                    // A result of -1 is treated as no connection: the footer shows the
                    // no-connection icon and no weather refresh is attempted.
                    if (networkType != -1) {
                        updateWeather(context);
                    }
                }
            }, 1000);

        }
    };

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap so Palette can sample
     * its colours. The drawable needs a positive intrinsic width and height, because
     * Bitmap.createBitmap throws on zero or negative sizes.
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bmp = Bitmap
                .createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Work here runs once per fragment instance, before onCreateView. The highlighted,
     * notification and favourite adapters are created here so that the setup methods called from
     * onCreateView find them already non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The density receiver below runs "wm density <n>" when a broadcast on this action carries
        // a positive "density" extra that differs from the current display density. For example,
        // an extra of 240 on a 320 dpi display runs "wm density 240", while a missing extra reads
        // as 0 and is ignored.
        defaultDensity = SystemPropertiesProxy.getInt("ro.sf.lcd_density", -1);

        getContext().registerReceiver(mDensityChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int newdensity = intent.getIntExtra("density", 0);
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                if (newdensity > 0 && newdensity != metrics.densityDpi) {
                    try {
                        Runtime.getRuntime().exec("wm density " + newdensity);
                        Log.e("mira", "density changed to: " +newdensity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new IntentFilter("com.brimevia.screen.density.change"));

        // The icon theme list is loaded before any favourite banner is bound, because
        // getThemeBanner looks packages up in it.
        if (QueryPreferences.isCustomIconThemeEnabled(getActivity())) {
            IconThemeHelper.get(getActivity()).setIconThemeList();
        }

        mHighlightedAppsAdapter = new HighlightedAppsAdapter(loadHighlightedApps());
        // Starts with an empty array, so the row shows nothing until the LIST_NOTIFICATIONS_CB
        // event from onResume delivers real notifications.
        StatusBarNotification notification[] = {};
        mNotificationAdapter = new NotificationAdapter(notification);
        mFavouriteAppHelper = FavouriteAppHelper.get(getActivity());
        setupFavouriteAppsAdapter();

        // Reads the cached forecast off the main thread and posts it as a sticky WeatherEvent. The
        // later updateWeatherUI call in onResume picks it up from there.
        LoadWeatherForecast loadWeatherForecast = new LoadWeatherForecast();
        loadWeatherForecast.execute();

        // The weather and photo alarms are only turned on when not already on. onDestroy turns
        // both off again.
        if (!YahooWeatherService.isServiceAlarmOn(getActivity())) {
            YahooWeatherService.setServiceAlarm(getActivity(), true);
        }

        // The four receivers registered in this method are all unregistered in onDestroy, so the
        // registrations last for the whole life of the fragment, not just while it is visible.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mConnectivityChangeReceiver, filter);
        getActivity().registerReceiver(uiUpdateReceiver, new IntentFilter("com.boxlock.ACTION_BOX_STATUS_AND_INFORMATION_UPDATED"));
        // Package broadcasts carry a package: URI, so the filter needs the "package" data scheme
        // or it would not match them.
        IntentFilter appsChangedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        appsChangedFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appsChangedFilter.addDataScheme("package");
        getActivity().registerReceiver(appsChangedReceiver, appsChangedFilter);
        // Read once per fragment instance; the footer and every row's key handler use it from then
        // on.
        mIsStarButtonNotAvailable = QueryPreferences.isStarButtonNotAvailable(getActivity());

        // Widgets
        mAppWidgetHost = new AppWidgetHost(getActivity(), 1);

        //Setup Bing Photo of the Day Report
        if (!BingPhotoOfTheDayService.isServiceAlarmOn(getActivity())) {
            BingPhotoOfTheDayService.setServiceAlarm(getActivity(), true);
        }
    }

    /**
     * The order of calls matters. mFooterFocusedView is given the power button before any listener
     * can read it, and setupWidgets creates mAppWidgetManager, which getAddedWidgets and the
     * widget result handlers need.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_launcher, container, false);
        mBackgroundIv = v.findViewById(R.id.launcher_background);
        mNotificationsRecyclerView = v.findViewById(R.id.notifications_recyclerview);
        setupNotificationRecyclerView();
        mHighlightedAppsRecyclerView =
                v.findViewById(R.id.highlighted_apps_recyclerview);
        setupHighlightedAppsRecyclerView();
        mFavouriteAppsRecyclerView = v.findViewById(R.id.favourite_apps_recyclerview);
        setupFavouriteAppsRecyclerView();
        mFooterPower = v.findViewById(R.id.footer_power);
        mFooterFocusedView = mFooterPower;
        setupFooterPower();
        mFooterNetwork = v.findViewById(R.id.footer_network);
        setupFooterNetwork();
        mFooterStorage = v.findViewById(R.id.footer_storage);
        setupFooterStorage();
        mFooterSettings = v.findViewById(R.id.footer_settings);
        setupFooterSettings();
        mFooterClearMemory = v.findViewById(R.id.footer_clear_memory);
        setupFooterClearMemory();
        mFooterLauncherSettings = v.findViewById(R.id.footer_launcher_settings);
        setupFooterLauncherSettings();
        mFooterWeather = v.findViewById(R.id.footer_weather);
        mFooterWeatherCurrentIcon =
                v.findViewById(R.id.footer_weather_current_icon);
        mFooterWeatherCurrentTemp = v.findViewById(R.id.footer_weather_current_temp);
        mFooterWeatherCurrentCity = v.findViewById(R.id.footer_weather_current_city);
        mNotificationBanner = v.findViewById(R.id.launcher_add_image);
        setupWeather();
        mFooterAddWidget = v.findViewById(R.id.footer_add_widget);
        mWidgetsRv = v.findViewById(R.id.widgets_recyclerview);
        // Also sets mAppWidgetManager and fills the widget adapter from preferences, so it has to
        // run before onResume or onActivityResult touches widgets.
        setupWidgets();
        mCircularRevealView = v.findViewById(R.id.circular_reveal_view);
        return v;
    }


    /**
     * On the first run the background files are prepared by InitializeBackground and applied in
     * its onFinish callback. Later runs apply the stored background at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!QueryPreferences.isLauncherBackgroundInitialized(getActivity())) {
            Log.i(TAG, "Initializing launcher background");
            InitializeBackground initializeBackground = new InitializeBackground(getActivity(), new InitializeBackground.Response() {
                @Override
                public void onFinish() {
                    applyLauncherBackground();
                }
            });

            initializeBackground.execute();
            // The initialized flag is written straight after execute(), without waiting for
            // onFinish.
            QueryPreferences.setLauncherBackgroundInitialized(getActivity());
        } else {
            Log.i(TAG, "Initialized launcher background");
            applyLauncherBackground();
        }

    }

    /**
     * The EventBus registration here is paired with the unregistration in onStop, so events only
     * reach this fragment while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // The widget host only receives widget view updates between startListening and the
        // stopListening call in onStop.
        mAppWidgetHost.startListening();
        Log.i(TAG, "onStart ");
        updateAdBannerImage();
        Log.i(TAG, "is Launcher Background Changed ---> " + QueryPreferences.isLauncherBackgroundChanged(getActivity()));
        // The background-changed flag is consumed here: it is cleared before the background is
        // reapplied, so the change is applied once.
        if (QueryPreferences.isLauncherBackgroundChanged(getActivity())) {
            Log.i(TAG, "Background has changed " + QueryPreferences.isLauncherBackgroundChanged(getActivity()));
            QueryPreferences.setLauncherBackgroundChanged(getActivity(), false);
            applyLauncherBackground();
        }
    }

    /**
     * If the display density differs from the density recorded in onCreate, the display is put
     * back to it. For example, a default of 320 with the display at 240 runs "wm density 320"; a
     * default of -1 skips the check.
     */
    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (defaultDensity > 0 && defaultDensity != metrics.densityDpi) {
            try {
                Runtime.getRuntime().exec("wm density " + defaultDensity);
                Log.e("mira", "density changed to: " +defaultDensity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mFavouriteAppHelper.initializeFavouriteAppDb();
        // The circular reveal overlay is hidden again on every resume.
        mCircularRevealView.setVisibility(View.GONE);

        // With notifications enabled, a list request is posted and the answer arrives later as
        // LIST_NOTIFICATIONS_CB in onEvent. Otherwise the row is emptied at once, which can also
        // move focus to the highlighted apps.
        if (Utils.areNotificationsEnabled(getActivity())) {
            EventBus.getDefault().post(new NotificationEvent(NotificationEvent.LIST_NOTIFICATIONS));
        } else {
            StatusBarNotification notification[] = {};
            updateNotificationAdapter(notification);
        }

        // Another screen can set this flag to ask for a full reload of the highlighted row; it is
        // cleared once the reload has been done.
        if (QueryPreferences.highlightedAppsNeedRefresh(getActivity())) {
            updateHighlightedAppsUI(-1);
            QueryPreferences.setHighlightedAppsNeedRefresh(getActivity(), false);
        }

        setupFavouriteAppsAdapter();

        updateFooterNetworkUI(Utils.getConnectedNetworkType(getActivity()));

        // updateWeather may start a refresh in the background, while updateWeatherUI shows
        // whatever sticky forecast already exists. The newer data arrives later through
        // onEvent(WeatherEvent).
        updateWeather(getActivity());
        updateWeatherUI();

        // The widgets-need-refresh flag only reloads the widget list from preferences, and it is
        // cleared afterwards.
        if (QueryPreferences.widgetsNeedRefresh(getActivity())) {
            setupWidgetAdapter();
            QueryPreferences.setWidgetsNeedRefresh(getActivity(), false);
        }

        // Gives focus back to the row recorded in onPause; the highlighted row wins if both flags
        // are set.
        if (mHighlightedAppsRecyclerViewFocused) {
            mHighlightedAppsRecyclerView.requestFocus();
        } else if (mFavouriteAppsRecyclerViewFocused) {
            mFavouriteAppsRecyclerView.requestFocus();
        }

        updateAdBannerImage();
    }

    /**
     * The focus state is saved before super.onPause(), and onResume reads it back.
     */
    @Override
    public void onPause() {
        mHighlightedAppsRecyclerViewFocused = mHighlightedAppsRecyclerView.hasFocus();
        mFavouriteAppsRecyclerViewFocused = mFavouriteAppsRecyclerView.hasFocus();
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        mAppWidgetHost.stopListening();
        super.onStop();
    }

    /**
     * Turns off both background alarms and unregisters the four receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {

        if (YahooWeatherService.isServiceAlarmOn(getActivity()))
            YahooWeatherService.setServiceAlarm(getActivity(), false);

        if (BingPhotoOfTheDayService.isServiceAlarmOn(getActivity()))
            BingPhotoOfTheDayService.setServiceAlarm(getActivity(), false);

        getActivity().unregisterReceiver(mConnectivityChangeReceiver);
        getActivity().unregisterReceiver(uiUpdateReceiver);
        getActivity().unregisterReceiver(appsChangedReceiver);
        getActivity().unregisterReceiver(mDensityChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other cancelled result is simply ignored. Every non-cancelled result below expects
        // data to be non-null.
        if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled pick or configuration hands back the widget id it was given: free it.
            if (data != null && (requestCode == REQUEST_SELECT_WIDGET || requestCode == REQUEST_CONFIGURE_WIDGET)) {
                mAppWidgetHost.deleteAppWidgetId(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            }
            return;
        }

        // The notification dialog returns the StatusBarNotification under its own extra key. Only
        // RESULT_OK fires its content intent, but any non-cancelled result posts a cancel for it.
        if (requestCode == REQUEST_NOTIFICATION) {
            StatusBarNotification sbn = data.getParcelableExtra("com.brimevia.launcher.notification");

            if (resultCode == Activity.RESULT_OK) {

                // Launch the notification's PendingIntent
                PendingIntent pi = sbn.getNotification().contentIntent;
                if (pi != null) {
                    try {
                        pi.send();
                    } catch (PendingIntent.CanceledException e) {
                        Log.e(TAG, "Error launching the notification activity.", e);
                    }
                }
            }

            // Remove the notification in both cases
            EventBus.getDefault().post(new NotificationEvent(NotificationEvent.CANCEL_NOTIFICATION, sbn));

        } else if (requestCode == REQUEST_HIGHLIGHTED_APP_CHOOSER) {
            // The chooser returns the layout position it was opened for. A missing extra gives -1,
            // which makes updateHighlightedAppsUI refresh the whole row.
            if (resultCode == Activity.RESULT_OK) {
                updateHighlightedAppsUI(data.getIntExtra("com.brimevia.launcher.highlighted_apps_layout_position", -1));
            }
        } else if (requestCode == REQUEST_SELECT_WIDGET) {
            // After a widget is picked, configureWidget either starts the provider's configuration
            // activity or binds the widget straight away.
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "A widget has been selected, let's configure it");
                configureWidget(data);
            }
        } else if (requestCode == REQUEST_CONFIGURE_WIDGET) {
            // A successful configuration comes back with the same widget id, which is then bound
            // and saved through addWidget.
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "A widget has been configured, updating the adapter");
                int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                AppWidgetProviderInfo appWidget = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
                addWidget(appWidgetId, appWidget.provider);
            }
        }
    }

    /**
     * Only the LIST_NOTIFICATIONS_CB message is handled here; any other notification message
     * passes through the switch without effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationEvent event) {

        switch (event.getMessage()) {
            case NotificationEvent.LIST_NOTIFICATIONS_CB:
                Log.i(TAG, "Refreshing notifications");
                updateNotificationAdapter(event.getStatusBarNotifications());
                // After a cancel made from the notification row, focus goes back to that row once
                // the refreshed list has arrived.
                if (mNotificationRemoved) {
                    mNotificationRemoved = false;
                    mNotificationsRecyclerView.requestFocus();
                }
                break;
        }
    }

    /**
     * Removes a favourite whose package has been uninstalled, animating just that item through
     * itemRemoved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FavouriteAppEvent event) {

        switch (event.getMessage()) {
            case "package_removed":
                Log.i(TAG, "Refreshing favourite apps");
                mFavouriteAppsAdapter.itemRemoved(event.getPackageName());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeatherEvent event) {

        switch (event.getMessage()) {
            case WeatherEvent.WEATHER_UPDATED:
                updateWeatherUI();
                break;
        }
    }

    /**
     * Applies the new wallpaper right away and clears the changed flag, so onStart does not apply
     * it a second time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WallpaperEvent event) {
        Log.i(TAG,"12 test 12 test...");

        switch (event.getMessage()) {
            case WallpaperEvent.WALLPAPER_UPDATED:
                Log.i(TAG, "Updating wallpaper...");
                applyLauncherBackground();
                QueryPreferences.setLauncherBackgroundChanged(getActivity(), false);
                break;
        }
    }

    /**
     * Chooses the background by priority. First the bundled asset image, when background images
     * are on and useBingPhoto is off. Next, when useBingPhoto is on, the file from
     * Utils.getCustomBackground. Then the same file when the default background image is on.
     * Otherwise a solid preference colour. The image branches set alpha back to 255 because the
     * colour branch hides the image with alpha 0.
     */
    private void applyLauncherBackground() {
        if (QueryPreferences.isUsingBackgroundImage(getActivity()) && !QueryPreferences.useBingPhoto(getActivity())) {
            mBackgroundIv.setImageAlpha(255);
            updateBackgroundImage("file:///android_asset/generic/new_hadara_background.jpg");
        } else if (QueryPreferences.useBingPhoto(getActivity())) {
            mBackgroundIv.setImageAlpha(255);
            updateBackgroundImage(Utils.getCustomBackground(getActivity()));
        } else if (QueryPreferences.isUsingDefaultBackgroundImage(getActivity())) {
            mBackgroundIv.setImageAlpha(255);
            updateBackgroundImage(Utils.getCustomBackground(getActivity()));
        } else {
            // In the colour branch the background-image preference is also switched off.
            QueryPreferences.setUsingBackgroundImage(getActivity(), false);
            mBackgroundIv.setBackgroundColor(QueryPreferences.getLauncherBackgroundColor(getActivity()));
            mBackgroundIv.setImageAlpha(0);
        }
    }

    /**
     * When the row itself gains focus, focus is passed to a child item in a runnable posted on the
     * decor view's handler, so the lookup runs after the current focus change has finished.
     */
    private void setupNotificationRecyclerView() {
        mNotificationsRecyclerView.setAdapter(mNotificationAdapter);
        mNotificationsRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getActivity().getWindow().getDecorView().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            // Clamps the saved position to the last item. For example, position 4
                            // with 3 notifications gives 2. An empty row gives -1,
                            // findViewByPosition returns null, and nothing is focused.
                            mNextNotificationToFocus =
                                    mNotificationFocused < mNotificationAdapter.getItemCount() ?
                                            mNotificationFocused : mNotificationAdapter.getItemCount() - 1;
                            View v = mNotificationsRecyclerView.getLayoutManager().findViewByPosition(mNextNotificationToFocus);
                            if (v != null) {
                                v.requestFocus();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A null URL from Utils.getImageUrl hides the banner with INVISIBLE rather than GONE, so it
     * keeps its space in the layout. Otherwise Picasso loads the image into it.
     */
    public void updateAdBannerImage() {

        String url = Utils.getImageUrl();

        if (url != null) {
            mNotificationBanner.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(url)
                    .into(mNotificationBanner);
        } else {
            mNotificationBanner.setVisibility(View.INVISIBLE);

        }
    }
    /**
     * Swaps the adapter's array for the new one. A pending single removal is animated with
     * notifyItemRemoved and then reset to -1; without one the whole row is redrawn.
     */
    private void updateNotificationAdapter(StatusBarNotification[] statusBarNotifications) {

        int newItemCount = statusBarNotifications.length;

        if (mNotificationAdapter == null) {
            mNotificationAdapter = new NotificationAdapter(statusBarNotifications);
        } else {
            mNotificationAdapter.setNotifications(statusBarNotifications);
            if (mNotificationRemovedPosition != -1) {
                mNotificationAdapter.notifyItemRemoved(mNotificationRemovedPosition);
                mNotificationRemovedPosition = -1;
            } else {
                mNotificationAdapter.notifyDataSetChanged();
            }

            // Focus moves to the highlighted apps only when the row has just gone empty. For
            // example, 2 notifications before and 0 now moves focus, while 0 before and 0 now does
            // not.
            if (newItemCount != mPrevNotificationsCount &&
                    newItemCount == 0) { // Force focus on apps list if there are no notifications
                mHighlightedAppsRecyclerView.requestFocus();
            }
        }

        mPrevNotificationsCount = newItemCount;
    }

    /**
     * Called from onCreateView and from the package receiver. It reloads the adapter's list if the
     * adapter exists, attaches it, and resets the saved focus to the middle item.
     */
    private void setupHighlightedAppsRecyclerView() {
        mHighlightedAppsRecyclerView.setHasFixedSize(true);

        if (mHighlightedAppsAdapter == null) {
            mHighlightedAppsAdapter = new HighlightedAppsAdapter(loadHighlightedApps());
        } else {
            mHighlightedAppsAdapter.setHighlightedApps(loadHighlightedApps());
            mHighlightedAppsAdapter.notifyDataSetChanged();
        }

        mHighlightedAppsRecyclerView.setAdapter(mHighlightedAppsAdapter);
        // getInitialHighlightedApp gives round(count / 2) - 1. For 5 items that is round(2.5) - 1
        // = 2, the middle item; for 4 items round(2.0) - 1 = 1; for 0 items it is -1.
        mHighlightedAppFocused = getInitialHighlightedApp(); // Set initial focus on middle element
        mHighlightedAppsRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posted for the same reason as in the notification row. A position whose view
                    // is not laid out gets null and leaves focus on the row itself.
                    getActivity().getWindow().getDecorView().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            View v = mHighlightedAppsRecyclerView.getLayoutManager().findViewByPosition(mHighlightedAppFocused);
                            if (v != null) {
                                v.requestFocus();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the highlighted list from three resource arrays read by the same index: labels, icon
     * resources and actions such as "app:<package>" or "internal:<command>". The arrays must be at
     * least as long as the label array.
     */
    private List<HighlightedApp> loadHighlightedApps() {
        HiddenAppsHelper hiddenAppsHelper = HiddenAppsHelper.get(getActivity());

        List<HighlightedApp> highlightedApps = new ArrayList<>();
        // Custom actions are stored by label, and each value is a bare package name chosen by the
        // user for that slot.
        Map<String, ?> highlightedAppsCustomActions = QueryPreferences.getAllHighlightedAppsActions(getActivity());

        // Texts
        Resources r = getActivity().getResources();
        String[] highlightedAppsTexts = r.getStringArray(R.array.highlighted_apps_label_hadara);
        // Icons
        TypedArray highlightedAppsIcons =
                r.obtainTypedArray(R.array.highlighted_apps_icons_hadara);
        // Click action
        String[] highlightedAppsActions = r.getStringArray(R.array.highlighted_apps_click_action_hadara);

        for (int i = 0; i < highlightedAppsTexts.length; i++) {
            // This fixed app entry is left out when its package is not installed and Utils reports
            // it as not preinstalled.
            if (highlightedAppsActions[i].equals("app:org.xbmc.kodi") &&
                    !Utils.isPackageInstalled(getActivity(), "org.xbmc.kodi") &&
                    Utils.isKodiNotPreinstalled(getActivity())) {
                continue;
            }

            HighlightedApp app = new HighlightedApp();
            app.setLabel(highlightedAppsTexts[i]);
            app.setIcon(highlightedAppsIcons.getResourceId(i, -1));
            app.setAction(highlightedAppsActions[i]);

            // A stored override replaces the slot when its package is installed and not hidden.
            // Its high-resolution icon is used, with -1 as the icon resource to mark a drawable
            // icon, and the action becomes "app:" plus the package. For example, an override
            // "pkg.x" gives the action "app:pkg.x". An override that fails these checks is deleted
            // from preferences.
            if (highlightedAppsCustomActions.containsKey(highlightedAppsTexts[i])) {
                String customAction = (String) highlightedAppsCustomActions.get(highlightedAppsTexts[i]);
                if (!highlightedAppsActions[i].equals(customAction)) {
                    if (Utils.isPackageInstalled(getActivity(), customAction) &&
                            !hiddenAppsHelper.isAppHidden(customAction)) {
                        Drawable icon = Utils.getHighResIcon(getActivity(), customAction, false);
                        if (icon != null) {
                            app.setIcon(-1);
                            app.setIconDrawable(icon);
                        }
                        app.setAction("app:" + customAction);
                    } else {
                        QueryPreferences.removeHighlightedAppAction(getActivity(), highlightedAppsTexts[i]);
                    }
                }
            }
            highlightedApps.add(app);
        }

        // A TypedArray from obtainTypedArray has to be recycled after use.
        highlightedAppsIcons.recycle();

        return highlightedApps;
    }

    /**
     * The middle position, or the one just left of it for even counts; see the worked numbers in
     * setupHighlightedAppsRecyclerView.
     */
    private int getInitialHighlightedApp() {
        return Math.round(mHighlightedAppsAdapter.getItemCount() / 2.0f) - 1;
    }


    /**
     * Splits the action at ":" into destination and command. For example, "app:pkg.x" gives
     * destination "app" and command "pkg.x". An action without a colon leaves no second element,
     * and reading it throws.
     */
    private void handleHighlightedAppClick(View v, String action, HighlightedApp app) {

        // First parameter of the array is the destination:
        // internal -> An internal launcher command
        // app -> Another app
        String[] destination = action.split(":");

        // Second parameter is the actual command to execute
        String command = destination[1];

        // The reveal colour starts as the accent colour. Only slots with a drawable icon, meaning
        // user overrides, get a colour sampled from their icon; resource icons keep the accent
        // colour.
        int backgroundColor = Utils.getAccentColor(getActivity());
        Bitmap iconBitmap = null;

        if (app.getIconDrawable() != null) {
            iconBitmap = getBitmapFromDrawable(app.getIconDrawable());
        }

        if (iconBitmap != null) {

            Palette palette = Palette.from(iconBitmap).generate();

            // Tries the swatches in a fixed order: dominant, dark muted, light muted, muted, light
            // vibrant, vibrant. The first non-null one wins, and if all are null the accent colour
            // stays.
            Palette.Swatch dominantSwatch = palette.getDominantSwatch();
            if (dominantSwatch == null)
                dominantSwatch = palette.getDarkMutedSwatch();
            if (dominantSwatch == null)
                dominantSwatch = palette.getLightMutedSwatch();
            if (dominantSwatch == null)
                dominantSwatch = palette.getMutedSwatch();
            if (dominantSwatch == null)
                dominantSwatch = palette.getLightVibrantSwatch();
            if (dominantSwatch == null)
                dominantSwatch = palette.getVibrantSwatch();

            if (dominantSwatch != null) {
                backgroundColor = dominantSwatch.getRgb();
            }
        }

        // "app" opens the package with a circular reveal in the chosen colour, and "internal" runs
        // a launcher command. Any other destination shows an error toast that names it.
        switch (destination[0]) {
            case DESTINATION_APP:
                Utils.launchWithCircularReveal(v, mCircularRevealView, backgroundColor, getActivity(), command, false);
                break;
            case DESTINATION_INTERNAL:
                handleInternalCommand(v, command);
                break;
            default:
                String toastText = getString(R.string.highlighted_apps_destination_error, destination[0]);
                Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * "browser" opens the configured URL and "drawer" opens the app drawer. "file_manager" is
     * accepted but does nothing, and any other command shows an error toast.
     */
    private void handleInternalCommand(View v, String command) {
        switch (command) {
            case COMMAND_BROWSER:
                launchBrowser(v);
                break;
            case COMMAND_DRAWER:
                launchDrawer(false);
                break;
            case COMMAND_FILE_MANAGER:
                break;
            default:
                String toastText = getString(R.string.highlighted_apps_command_error, command);
                Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The page comes from the browser_url string resource and opens through an ACTION_VIEW intent
     * with a circular reveal in the accent colour.
     */
    private void launchBrowser(View v) {
        String url = getString(R.string.browser_url);
        Intent browserIntent =
                new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        Utils.launchWithCircularReveal(v, mCircularRevealView, Utils.getAccentColor(getActivity()),
                getActivity(), browserIntent, false);
    }

    /**
     * Replaces this fragment in fragment_container and adds the transaction to the back stack, so
     * Back returns here. A click passes false for isLeanback and a long press on the drawer slot
     * passes true.
     */
    private void launchDrawer(boolean isLeanback) {
        DrawerFragment drawerFragment = DrawerFragment.newInstance(isLeanback);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, drawerFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Reloads the whole list from resources and preferences. Position -1 redraws every item; any
     * other value redraws just that item.
     */
    private void updateHighlightedAppsUI(int position) {
        mHighlightedAppsAdapter.setHighlightedApps(loadHighlightedApps());
        if (position == -1) {
            mHighlightedAppsAdapter.notifyItemRangeChanged(0, mHighlightedAppsAdapter.getItemCount());
        } else {
            mHighlightedAppsAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Same focus-return logic as the notification row: the saved position is clamped to the last
     * favourite before the view is looked up.
     */
    private void setupFavouriteAppsRecyclerView() {
        mFavouriteAppsRecyclerView.setAdapter(mFavouriteAppsAdapter);
        mFavouriteAppsRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getActivity().getWindow().getDecorView().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            mNextFavouriteAppToFocus =
                                    mFavouriteAppFocused < mFavouriteAppsAdapter.getItemCount() ?
                                            mFavouriteAppFocused : mFavouriteAppsAdapter.getItemCount() - 1;
                            View v = mFavouriteAppsRecyclerView.getLayoutManager().findViewByPosition(mNextFavouriteAppToFocus);
                            if (v != null) {
                                v.requestFocus();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates the adapter on first use; after that it swaps in the helper's current list and
     * redraws every item.
     */
    private void setupFavouriteAppsAdapter() {
        if (mFavouriteAppsAdapter == null) {
            mFavouriteAppsAdapter = new FavouriteAppsAdapter(mFavouriteAppHelper.getFavouriteApps());
        } else {
            mFavouriteAppsAdapter.setFavouriteApps(mFavouriteAppHelper.getFavouriteApps());
            mFavouriteAppsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Resolves the package's launcher activity; if there is none, the default banner drawable is
     * returned. Otherwise the banner is taken from the first available of: the icon theme banner
     * (when themes are on), the activity banner, the activity logo, and finally the app icon,
     * which also marks the app as not using a banner.
     */
    private Drawable getBanner(final FavouriteApp app, final View itemView) {

        String packageName = app.getPackageName();

        Drawable banner = null;
        PackageManager pm = getActivity().getPackageManager();

        Intent matchingMetaDataIntent = new Intent(Intent.ACTION_MAIN);
        matchingMetaDataIntent.setPackage(packageName);
        matchingMetaDataIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo info = pm.resolveActivity(matchingMetaDataIntent, 0);
        if (info == null) {
            // App has not been found
            return ContextCompat.getDrawable(getActivity(), R.drawable.default_app_banner);
        }

        if (QueryPreferences.isCustomIconThemeEnabled(getActivity()))
            banner = getThemeBanner(packageName);

        if (banner == null) {
            banner = info.activityInfo.loadBanner(pm);
        }

        if (banner == null) {
            banner = info.activityInfo.loadLogo(pm);
        }

        if (banner == null) {
            banner = info.loadIcon(pm);
            // Falling back to the icon, so no banner is used
            app.setUsingBanner(false);
        }


        // Set the background color
        Bitmap iconBitmap = getBitmapFromDrawable(info.activityInfo.loadIcon(pm));

        // The background colour is sampled asynchronously from the activity icon. The callback
        // stores it on the app for later circular reveals and paints the passed view, which the
        // holder passes as its banner ImageView: the default colour when a banner is shown, the
        // sampled colour behind a plain icon.
        Palette.from(iconBitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                // This fallback order stops at light vibrant, and grey_800 is used when no swatch
                // is found.
                Palette.Swatch dominantSwatch = palette.getDominantSwatch();
                if (dominantSwatch == null)
                    dominantSwatch = palette.getDarkMutedSwatch();
                if (dominantSwatch == null)
                    dominantSwatch = palette.getLightMutedSwatch();
                if (dominantSwatch == null)
                    dominantSwatch = palette.getMutedSwatch();
                if (dominantSwatch == null)
                    dominantSwatch = palette.getLightVibrantSwatch();

                int backgroundColor;
                if (dominantSwatch != null) {
                    backgroundColor = dominantSwatch.getRgb();
                } else {
                    backgroundColor = ContextCompat.getColor(getActivity(), R.color.grey_800);
                }
                app.setBackgroundColor(backgroundColor);
                itemView.setBackgroundColor(app.isUsingBanner() ?
                        ContextCompat.getColor(getActivity(), R.color.default_background_color) :
                        backgroundColor);
            }
        });
        return banner;
    }

    /**
     * Returns null when the theme has no entry for the package, the entry has an empty banner
     * name, or the banner file is missing, so the caller moves on to the app's own banner.
     */
    private Drawable getThemeBanner(String packageName) {

        IconTheme iconTheme = IconThemeHelper.get(getActivity()).getIconTheme(packageName);
        // Check if the app has a theme banner
        if (iconTheme == null || iconTheme.getBannerName().isEmpty())
            return null;

        File bannerPath = IconThemeHelper.getIconThemeBannerPath(getActivity(), iconTheme.getBannerName());
        if (!bannerPath.exists())
            return null;

        return Utils.getThemeDrawable(getActivity(), bannerPath.getAbsolutePath());
    }

    /**
     * On API 23 and below the power button sends a broadcast for the power menu. On newer releases
     * it runs a shell command that long-presses the POWER key.
     */
    private void setupFooterPower() {
        mFooterPower.setOnKeyListener(new FooterKeyListener());
        mFooterPower.setOnFocusChangeListener(new FooterFocusChangeListener());
        mFooterPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    getActivity().sendBroadcast(new Intent("com.brimevia.action.SHOW_POWER_MENU"));
                } else {
                    try {
                        Runtime.getRuntime().exec("input keyevent --longpress POWER");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * When the TV settings package is installed, its network screen is opened directly; otherwise
     * the generic Wi-Fi settings action is resolved by the system.
     */
    private void setupFooterNetwork() {
        mFooterNetwork.setOnKeyListener(new FooterKeyListener());
        mFooterNetwork.setOnFocusChangeListener(new FooterFocusChangeListener());
        mFooterNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                if (Utils.isPackageInstalled(getActivity(), "com.android.tv.settings"))
                    launchIntent.setComponent(
                            new ComponentName("com.android.tv.settings", "com.android.tv.settings.connectivity.NetworkActivity"));
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utils.launchWithCircularReveal(v, mCircularRevealView,
                        ContextCompat.getColor(getActivity(), R.color.grey_300),
                        getActivity(), launchIntent, false);
            }
        });
    }

    /**
     * Only Wi-Fi and Ethernet get their own icons. Every other value, including -1 and mobile
     * data, shows the no-connection icon.
     */
    private void updateFooterNetworkUI(int networkType) {

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            mFooterNetwork.setImageResource(R.drawable.ic_network_wifi);
        } else if (networkType == ConnectivityManager.TYPE_ETHERNET) {
            mFooterNetwork.setImageResource(R.drawable.ic_network_ethernet);
        } else {
            mFooterNetwork.setImageResource(R.drawable.ic_network_no_connection);
        }
    }

    /**
     * The storage button is made visible here, whatever the layout sets, and opens the unmount
     * dialog.
     */
    private void setupFooterStorage() {
        mFooterStorage.setVisibility(View.VISIBLE);
        mFooterStorage.setOnKeyListener(new FooterKeyListener());
        mFooterStorage.setOnFocusChangeListener(new FooterFocusChangeListener());
        mFooterStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnMountStorageDialog dialog = UnMountStorageDialog.newInstance();
                dialog.show(getActivity().getSupportFragmentManager(), DIALOG_UNMOUNT_STORAGE);
            }
        });
    }

    /**
     * Same choice as the network button: the TV settings main screen when that package is
     * installed, otherwise the generic settings action.
     */
    private void setupFooterSettings() {
        mFooterSettings.setOnKeyListener(new FooterKeyListener());
        mFooterSettings.setOnFocusChangeListener(new FooterFocusChangeListener());
        mFooterSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchIntent = new Intent(Settings.ACTION_SETTINGS);
                if (Utils.isPackageInstalled(getActivity(), "com.android.tv.settings"))
                    launchIntent.setComponent(
                            new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utils.launchWithCircularReveal(v, mCircularRevealView,
                        ContextCompat.getColor(getActivity(), R.color.grey_300),
                        getActivity(), launchIntent, false);
            }
        });
    }

    private void setupFooterClearMemory() {
        mFooterClearMemory.setOnKeyListener(new FooterKeyListener());
        mFooterClearMemory.setOnFocusChangeListener(new FooterFocusChangeListener());

        mFooterClearMemory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeAllRunningApps();

            }
        });
    }

    /**
     * Calls ActivityManager.forceStopPackage through reflection. Any failure, such as the method
     * not being found or the call being refused, shows a toast and returns false.
     */
    private boolean closeApplication(String packageName) {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        try {
            Method method = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
            method.setAccessible(true);
            method.invoke(activityManager, packageName);
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Close Application " + packageName + " Error!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Force-stops every installed app that is not already stopped and not excluded by isNotWBC,
     * and that is either on the fixed preinstalled list or a non-system app other than this
     * launcher. Only successful stops are counted; for example, two user apps stopped and one
     * failure shows "2 apps closed!".
     */
    private void closeAllRunningApps() {
        List<ApplicationInfo> lAppInfo = getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        int count = 0;
        for (ApplicationInfo applicationInfo : lAppInfo) {
            Log.e(TAG,applicationInfo.packageName);
            if(((appCanBeStopped(applicationInfo) && isPreInstalledApp(applicationInfo)) ||
                    (appCanBeStopped(applicationInfo) && isNotSystemApp(applicationInfo) && isNotThisApp(applicationInfo))) &&
                    closeApplication(applicationInfo.packageName)){
                count++;
            }
        }
        Toast.makeText(getActivity(), count +" apps closed!", Toast.LENGTH_SHORT).show();
    }

    private boolean isNotSystemApp(ApplicationInfo applicationInfo) { return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0; }

    /**
     * An app whose FLAG_STOPPED is set is already stopped and is skipped, as are the packages
     * excluded by isNotWBC.
     */
    private boolean appCanBeStopped(ApplicationInfo applicationInfo) {
        return ((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0)
                && isNotWBC(applicationInfo);
    }

    /**
     * These three packages are never force-stopped, whatever their flags.
     */
    private boolean isNotWBC (ApplicationInfo application) {
        switch (application.packageName) {
            case "com.brimevia.weupdate":
            case "com.kooli.weupdate":
            case "com.kooli.devicecontrol":
                return false;
            default:
                return true;
        }
    }

    /**
     * Packages on this list are stopped even when they are system apps, which the non-system check
     * would otherwise skip.
     */
    private boolean isPreInstalledApp(ApplicationInfo application) {
        switch (application.packageName) {
            case "com.android.tvtube":
            case "com.fajr.fajrtv":
            case "ps.hadara.radio":
            case "com.cloudmosa.puffinTV":
            case "com.ideyalabs.istream":
            case "ps.app.store":
            case "com.android.documentsui":
            case "com.droidlogic.FileBrower":
            case "com.android.gallery3d":
            case "com.droidlogic.mediacenter":
            case "com.droidlogic.videoplayer":
            case "com.android.music":
            case "com.android.deskclock":
            case "org.chromium.webview_shell":
            case "com.mxtech.videoplayer.ad":
            case "com.google.android.youtube.tv":
                return true;
            default:
                return false;
        }
    }

    private boolean isNotThisApp(ApplicationInfo applicationInfo) { return (!applicationInfo.packageName.equals(getActivity().getPackageName())); }

    /**
     * A click does nothing until a forecast has been loaded into mYahooWeatherForecast by
     * updateWeatherUI.
     */
    private void setupWeather() {
        mFooterWeather.setOnKeyListener(new FooterKeyListener());
        mFooterWeather.setOnFocusChangeListener(new FooterFocusChangeListener());
        mFooterWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYahooWeatherForecast == null) return;
                WeatherDialog dialog = WeatherDialog.newInstance(mYahooWeatherForecast);
                dialog.show(getActivity().getSupportFragmentManager(), DIALOG_WEATHER);
            }
        });
    }

    /**
     * Starts YahooWeatherService when the last update was marked bad or is more than
     * AlarmManager.INTERVAL_HOUR (3,600,000 ms) old. For example, an update 90 minutes ago is
     * 5,400,000 ms old and triggers a refresh, while one 30 minutes ago does not.
     */
    private void updateWeather(Context cxt) {

        long now = new Date().getTime();
        if (QueryPreferences.isWeatherBadUpdate(cxt) ||
                now - QueryPreferences.getLastWeatherUpdate(cxt) > AlarmManager.INTERVAL_HOUR) {
            Log.i(TAG, "Weather data is too old, let's force a refresh");
            Intent intent = YahooWeatherService.newIntent(cxt);
            cxt.startService(intent);
        }
    }

    /**
     * Updates the footer weather UI from the sticky weather event, if there is one.
     */
    private void updateWeatherUI() {
        Log.i(TAG, "Updating weather UI");
        // The subscriber methods here are not sticky, so the last sticky forecast is read from the
        // bus directly. That way a forecast posted before this fragment registered is still shown.
        WeatherEvent weatherEvent = EventBus.getDefault().getStickyEvent(WeatherEvent.class);
        if (weatherEvent == null) return;

        mYahooWeatherForecast = weatherEvent.getYahooWeatherForecast();
        if (mYahooWeatherForecast == null) return;

        // While we're here, get the location and condition code
        YahooWeatherForecast.Location location = mYahooWeatherForecast.getQuery().getResults().getChannel().getLocation();
        YahooWeatherForecast.Condition currentCondition =
                mYahooWeatherForecast.getQuery().getResults().getChannel().getItem().getCondition();

        // Footer
        Drawable currentWeatherIcon = Utils.weatherCodeToDrawable(getActivity(), currentCondition.getCode());
        mFooterWeatherCurrentIcon.setImageDrawable(currentWeatherIcon);
        mFooterWeatherCurrentTemp.setText(Utils.getTemperature(getActivity(), currentCondition.getTemp()));
        mFooterWeatherCurrentCity.setText(location.getCity());
        mFooterWeatherCurrentIcon.setContentDescription(currentCondition.getText());
    }

    /**
     * Reads the forecast file as UTF-8 on a background thread and parses it with Gson. A read
     * failure or a null parse result, which Gson gives for empty input, posts nothing. Otherwise a
     * sticky WEATHER_UPDATED event is posted, which the main-thread handler and later
     * updateWeatherUI calls both see.
     */
    private class LoadWeatherForecast extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            String jsonStr;
            try {
                jsonStr = FileUtils.readFileToString(
                        Utils.getWeatherForecastFile(getActivity()), "UTF-8");
            } catch (IOException e) {
                Log.e(TAG, "Cannot read Yahoo Weather Forecast data from disk");
                return null;
            }

            Gson gson = new Gson();
            YahooWeatherForecast yahooWeatherForecast = gson.fromJson(jsonStr, YahooWeatherForecast.class);
            if (yahooWeatherForecast == null) return null;

            EventBus.getDefault().postSticky(new WeatherEvent(WeatherEvent.WEATHER_UPDATED, yahooWeatherForecast));

            Log.i(TAG, "Loaded Yahoo Weather Forecast data from disk");
            return null;
        }
    }

    /**
     * The settings button is only made visible and wired when the star button is not available;
     * otherwise it keeps its layout state with no listeners.
     */
    private void setupFooterLauncherSettings() {
        if (mIsStarButtonNotAvailable) {
            mFooterLauncherSettings.setVisibility(View.VISIBLE);
            mFooterLauncherSettings.setOnKeyListener(new FooterKeyListener());
            mFooterLauncherSettings.setOnFocusChangeListener(new FooterFocusChangeListener());
            mFooterLauncherSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = SettingsActivity.newIntent(getActivity());
                    startActivity(i);
                }
            });
        }
    }

    /**
     * DPAD_UP from any footer view records that view and jumps to the favourites row, or to the
     * highlighted row when there are no favourites. Left and right are swallowed only at the
     * footer's edges. In left-to-right layouts, left on power and right on add-widget are
     * swallowed, the latter only when there are no widgets to move into; right-to-left layouts
     * mirror this.
     */
    private class FooterKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    mFooterFocusedView = v;
                    if (mFavouriteAppsAdapter.getItemCount() > 0) {
                        mFavouriteAppsRecyclerView.requestFocus();
                    } else {
                        mHighlightedAppsRecyclerView.requestFocus();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    boolean isRtl = Utils.isRtl(v);
                    return (!isRtl && v.getId() == R.id.footer_power) ||
                            (isRtl && v.getId() == R.id.footer_add_widget &&
                                    mWidgetsAdapter.getItemCount() == 0);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    boolean isRtl = Utils.isRtl(v);
                    return (isRtl && v.getId() == R.id.footer_power) ||
                            (!isRtl && v.getId() == R.id.footer_add_widget &&
                                    mWidgetsAdapter.getItemCount() == 0);
                }

            }
            return false;
        }
    }

    /**
     * Has no effect on focus changes; every footer view gets it alongside FooterKeyListener.
     */
    private class FooterFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }

    /**
     * Keeps the given array as is. setNotifications only swaps it, and the caller sends the
     * matching notify call.
     */
    private class NotificationAdapter extends RecyclerView.Adapter<NotificationHolder> {
        private StatusBarNotification[] mStatusBarNotifications;

        public NotificationAdapter(StatusBarNotification[] statusBarNotifications) {
            mStatusBarNotifications = statusBarNotifications;
        }

        @Override
        public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.item_recyclerview_notification, parent, false);

            return new NotificationHolder(view);
        }

        @Override
        public void onBindViewHolder(NotificationHolder holder, int position) {
            StatusBarNotification sbn = mStatusBarNotifications[position];
            holder.bindNotification(sbn);
        }


        @Override
        public int getItemCount() {
            return mStatusBarNotifications.length;
        }

        public void setNotifications(StatusBarNotification[] statusBarNotifications) {
            mStatusBarNotifications = statusBarNotifications;
        }
    }

    private class NotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private StatusBarNotification mStatusBarNotification;
        private ImageView mNotificationIcon;
        private boolean isShortPress;

        public NotificationHolder(View itemView) {
            super(itemView);

            mNotificationIcon = itemView.findViewById(R.id.item_notification_icon);
            // isShortPress is set on ACTION_DOWN from the repeat count, so a held key, which
            // repeats, reads as long on ACTION_UP. Back and F6 are consumed on the way down so
            // their default handling does not run.
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        isShortPress = event.getRepeatCount() == 0;
                        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_F6) {
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            return mNotificationsRecyclerView.blockFocus(View.FOCUS_RIGHT, v);
                        } else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            return mNotificationsRecyclerView.blockFocus(View.FOCUS_LEFT, v);
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Java evaluates this as F6 || (MENU && mIsStarButtonNotAvailable). A
                        // short press cancels this notification and records its position, so the
                        // refresh animates a single removal.
                        if (keyCode == KeyEvent.KEYCODE_F6 ||
                                keyCode == KeyEvent.KEYCODE_MENU && mIsStarButtonNotAvailable) {
                            if (isShortPress) {
                                mNotificationRemovedPosition = getAdapterPosition();
                                mNotificationRemoved = true;
                                EventBus.getDefault().post(new NotificationEvent(
                                        NotificationEvent.CANCEL_NOTIFICATION, mStatusBarNotification));
                                return true;
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // A long Back press cancels every notification; a short one passes
                            // Back to the activity.
                            if (!isShortPress) {
                                mNotificationRemoved = true;
                                EventBus.getDefault().post(new NotificationEvent(
                                        NotificationEvent.CANCEL_ALL_NOTIFICATIONS));
                                return true;
                            } else {
                                getActivity().onBackPressed();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            // Records the focused position for the row's focus-return logic and scales the item
            // with focus.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        mNotificationFocused = getAdapterPosition();
                    Utils.zoomView(v, hasFocus);
                }
            });
            itemView.setOnClickListener(this);
        }

        /**
         * The dialog's result comes back to onActivityResult under REQUEST_NOTIFICATION, which
         * opens or dismisses the notification.
         */
        @Override
        public void onClick(View v) {
            NotificationDialog dialog = NotificationDialog.newInstance(mStatusBarNotification);
            dialog.setTargetFragment(LauncherFragment.this, REQUEST_NOTIFICATION);
            dialog.show(getActivity().getSupportFragmentManager(), DIALOG_NOTIFICATION);
        }

        /**
         * Picks the icon in order: the large icon, the big-content large icon, the small icon
         * decoded from the posting app's resources, then the posting app's icon, and finally a
         * bell drawable when even that package cannot be found.
         */
        public void bindNotification(StatusBarNotification sbn) {
            mStatusBarNotification = sbn;

            Bitmap largeIconBitmap = null;
            Drawable notificationDrawable;

            Bundle extras = NotificationCompat.getExtras(mStatusBarNotification.getNotification());

            if (extras.getParcelable(NotificationCompat.EXTRA_LARGE_ICON) != null) {
                largeIconBitmap = extras.getParcelable(NotificationCompat.EXTRA_LARGE_ICON);
            } else if (extras.getParcelable(NotificationCompat.EXTRA_LARGE_ICON_BIG) != null) {
                largeIconBitmap = extras.getParcelable(NotificationCompat.EXTRA_LARGE_ICON_BIG);
            } else if (extras.getInt(NotificationCompat.EXTRA_SMALL_ICON) != 0) {
                // The id is one of the posting app's resources.
                try {
                    largeIconBitmap = BitmapFactory.decodeResource(getActivity().getPackageManager()
                                    .getResourcesForApplication(mStatusBarNotification.getPackageName()),
                            extras.getInt(NotificationCompat.EXTRA_SMALL_ICON));
                } catch (PackageManager.NameNotFoundException e) {
                    // the app's own icon below stands in
                }
            }

            if (largeIconBitmap != null) {
                mNotificationIcon.setImageBitmap(largeIconBitmap);
            } else {
                try {
                    notificationDrawable = getActivity().getPackageManager()
                            .getApplicationIcon(mStatusBarNotification.getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    notificationDrawable =
                            ContextCompat.getDrawable(getActivity(), R.drawable.ic_bell_outline_white_36dp);
                }
                mNotificationIcon.setImageDrawable(notificationDrawable);
            }

            // The notification's ticker text, which may be null, is used as the icon's
            // accessibility description.
            mNotificationIcon.setContentDescription(sbn.getNotification().tickerText);
        }
    }

    /**
     * mNeedFocus is true only for a new adapter. Since later reloads reuse this adapter through
     * setHighlightedApps, the bind-time focus request happens just once, on the first bind of the
     * saved position.
     */
    private class HighlightedAppsAdapter extends RecyclerView.Adapter<HighlightedAppsHolder> {
        private List<HighlightedApp> mHighlightedApps;
        private boolean mNeedFocus;


        public HighlightedAppsAdapter(List<HighlightedApp> highlightedApps) {
            mHighlightedApps = highlightedApps;
            mNeedFocus = true;
        }

        @Override
        public HighlightedAppsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.item_recyclerview_highlighted_apps, parent, false);

            return new HighlightedAppsHolder(view);
        }

        @Override
        public void onBindViewHolder(HighlightedAppsHolder holder, int position) {
            HighlightedApp app = mHighlightedApps.get(position);

            holder.bindApp(app);
            if (mNeedFocus && position == mHighlightedAppFocused) {
                mNeedFocus = false;
                holder.itemView.requestFocus();
            }
        }


        @Override
        public int getItemCount() {
            return mHighlightedApps.size();
        }

        public void setHighlightedApps(List<HighlightedApp> highlightedApps) {
            mHighlightedApps = highlightedApps;
        }
    }

    private class HighlightedAppsHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private HighlightedApp mApp;
        private ImageView mIcon;
        private TextView mLabel;
        private boolean isShortPress;

        public HighlightedAppsHolder(View itemView) {
            super(itemView);

            mIcon = itemView.findViewById(R.id.item_highlighted_app);
            mLabel = itemView.findViewById(R.id.label_highlighted_app);
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        isShortPress = event.getRepeatCount() == 0;

                        // DPAD_DOWN goes to the favourites row when it has items; when it is empty
                        // the key is not consumed and normal focus search runs. DPAD_UP is always
                        // consumed and moves focus only when there are notifications, so with none
                        // focus stays here.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mFavouriteAppsAdapter.getItemCount() > 0) {
                            mFavouriteAppsRecyclerView.requestFocus();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            if (mNotificationAdapter.getItemCount() > 0)
                                mNotificationsRecyclerView.requestFocus();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            return mHighlightedAppsRecyclerView.blockFocus(View.FOCUS_RIGHT, v);
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            return mHighlightedAppsRecyclerView.blockFocus(View.FOCUS_LEFT, v);
                        } else if (keyCode == KeyEvent.KEYCODE_F6) {
                            return true;
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        // A short star press removes this slot's stored override, if any, and
                        // redraws just this item, which puts the default app back from the
                        // resource arrays.
                        if (keyCode == KeyEvent.KEYCODE_F6 ||
                                keyCode == KeyEvent.KEYCODE_MENU && mIsStarButtonNotAvailable) {
                            if (isShortPress) {
                                Map<String, ?> highlightedAppsCustomActions = QueryPreferences.getAllHighlightedAppsActions(getActivity());
                                if (highlightedAppsCustomActions.containsKey(mApp.getLabel())) {
                                    QueryPreferences.removeHighlightedAppAction(getActivity(), mApp.getLabel());
                                    updateHighlightedAppsUI(getLayoutPosition());
                                }
                            }
                        }
                    }
                    return false;
                }

            });
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        mHighlightedAppFocused = getAdapterPosition();
                    Utils.zoomView(v, hasFocus);
                }
            });
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            handleHighlightedAppClick(v, mApp.getAction(), mApp);
        }

        /**
         * A long press on the drawer slot opens the drawer in leanback mode. Any other slot opens
         * the chooser, whose result returns under REQUEST_HIGHLIGHTED_APP_CHOOSER with this
         * position.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mApp.getAction().equals("internal:drawer")) {
                launchDrawer(true);
            } else {
                HighlightedAppChooserDialog dialog =
                        HighlightedAppChooserDialog.newInstance(getAdapterPosition(), mApp.getLabel());
                dialog.setTargetFragment(LauncherFragment.this, REQUEST_HIGHLIGHTED_APP_CHOOSER);
                dialog.show(getActivity().getSupportFragmentManager(), DIALOG_HIGHLIGHTED_APP_CHOOSER);
            }
            return true;
        }

        /**
         * An icon value of -1 marks an override with a drawable icon. Its label then becomes the
         * pretty name of the package taken from the action, for example "app:pkg.x" gives "pkg.x".
         */
        public void bindApp(HighlightedApp app) {
            mApp = app;
            String contentDescription = mApp.getLabel();

            if (mApp.getIcon() != -1) {
                mIcon.setImageResource(mApp.getIcon());
            } else {
                mIcon.setImageDrawable(mApp.getIconDrawable());
                contentDescription = Utils.getPrettyName(getActivity(), mApp.getAction().replace("app:", ""));
            }

            mIcon.setContentDescription(contentDescription);
            mLabel.setText(contentDescription);
        }
    }

    /**
     * The selected state of an item reflects mSelectedFavouriteApp, which the long-press move
     * logic sets.
     */
    private class FavouriteAppsAdapter extends RecyclerView.Adapter<FavouriteAppsHolder> {
        private List<FavouriteApp> mFavouriteApps;

        public FavouriteAppsAdapter(List<FavouriteApp> favouriteApps) {
            mFavouriteApps = favouriteApps;
        }

        @Override
        public FavouriteAppsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.item_recyclerview_favourite_apps, parent, false);

            return new FavouriteAppsHolder(view);
        }

        @Override
        public void onBindViewHolder(FavouriteAppsHolder holder, int position) {
            FavouriteApp app = mFavouriteApps.get(position);
            holder.bindApp(app);
            holder.itemView.setSelected(position == mSelectedFavouriteApp);
        }

        @Override
        public int getItemCount() {
            return mFavouriteApps.size();
        }

        public void setFavouriteApps(List<FavouriteApp> favouriteApps) {
            mFavouriteApps = favouriteApps;
        }

        /**
         * Finds the removed package's index, reloads the list from the helper and animates the
         * removal at that index. For example, removing "b" from [a, b, c] animates position 1. A
         * package that is not in the list changes nothing.
         */
        public void itemRemoved(String packageName) {
            int removedItemPosition = 0;

            for (FavouriteApp app : mFavouriteApps) {
                if (app.getPackageName().equals(packageName)) {
                    setFavouriteApps(mFavouriteAppHelper.getFavouriteApps());
                    notifyItemRemoved(removedItemPosition);
                    // Asking the row for focus again sends it through the row focus listener,
                    // which clamps the saved position to the shorter list.
                    if (mFavouriteAppsRecyclerView.hasFocus()) {
                        mFavouriteAppsRecyclerView.requestFocus();
                    }
                    break;
                }

                removedItemPosition++;
            }
        }
    }

    private class FavouriteAppsHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private FavouriteApp mApp;
        private ImageView mBanner;
        private boolean isShortPress;

        public FavouriteAppsHolder(View itemView) {
            super(itemView);

            mBanner = itemView.findViewById(R.id.item_favourite_app);
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        isShortPress = event.getRepeatCount() == 0;

                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // DPAD_DOWN passes the recorded footer or widget view to blockFocus as
                            // the place to go below this row.
                            return mFavouriteAppsRecyclerView.blockFocus(View.FOCUS_DOWN, v, mFooterFocusedView);
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            return mFavouriteAppsRecyclerView.blockFocus(View.FOCUS_RIGHT, v, null);
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            return mFavouriteAppsRecyclerView.blockFocus(View.FOCUS_LEFT, v, null);
                        } else if (keyCode == KeyEvent.KEYCODE_F6 || keyCode == KeyEvent.KEYCODE_NUMPAD_MULTIPLY) {
                            return true;
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        // A short star press deletes this favourite from the helper, reloads the
                        // list and animates its removal. Focus stays in the row when items remain,
                        // and otherwise moves to the highlighted apps.
                        if (keyCode == KeyEvent.KEYCODE_F6 || keyCode == KeyEvent.KEYCODE_NUMPAD_MULTIPLY ||
                                keyCode == KeyEvent.KEYCODE_MENU && mIsStarButtonNotAvailable) {
                            if (isShortPress) {
                                mFavouriteAppHelper.deleteFavouriteApp(mApp.getPackageName());
                                mFavouriteAppsAdapter.setFavouriteApps(mFavouriteAppHelper.getFavouriteApps());
                                if (mFavouriteAppsAdapter.getItemCount() == getLayoutPosition()) {
                                    mFavouriteAppsAdapter.notifyItemRemoved(getLayoutPosition());
                                } else {
                                    mFavouriteAppsAdapter.notifyItemRemoved(getLayoutPosition());
                                }

                                if (mFavouriteAppsAdapter.getItemCount() > 0) {
                                    mFavouriteAppsRecyclerView.requestFocus();
                                } else {
                                    mHighlightedAppsRecyclerView.requestFocus();
                                }
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        mFavouriteAppFocused = getAdapterPosition();
                    Utils.zoomView(v, hasFocus);
                }
            });
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }


        /**
         * The reveal uses the colour that getBanner's palette callback stored on the app, and
         * opens the app in leanback mode when the app is marked as leanback.
         */
        @Override
        public void onClick(View v) {
            Utils.launchWithCircularReveal(v, mCircularRevealView, mApp.getBackgroundColor(),
                    getActivity(), mApp.getPackageName(), mApp.isLeanback());
        }

        /**
         * The first long press picks an item up; a second long press on another item swaps them
         * and drops the selection. For example, a long press on 2 then on 4 swaps them through
         * swapPositions(3, 5), because the helper gets positions one higher than adapter
         * positions, and then resets mSelectedFavouriteApp to -1.
         */
        @Override
        public boolean onLongClick(View v) {

            // Toggle the selection state and refresh the previously selected item
            mIsFavouriteAppSelected = !mIsFavouriteAppSelected;
            mFavouriteAppsAdapter.notifyItemChanged(mSelectedFavouriteApp);

            // Swap elements if applicable
            int prevPos = mSelectedFavouriteApp;
            mSelectedFavouriteApp = getAdapterPosition();
            if (prevPos != -1 && prevPos != getAdapterPosition()) {
                mFavouriteAppHelper.swapPositions(prevPos + 1, getAdapterPosition() + 1);
                mFavouriteAppsAdapter.setFavouriteApps(mFavouriteAppHelper.getFavouriteApps());
                mFavouriteAppsAdapter.notifyItemChanged(prevPos);
            }

            mFavouriteAppsAdapter.notifyItemChanged(mSelectedFavouriteApp);
            mFavouriteAppsRecyclerView.requestFocus();

            if (mIsFavouriteAppSelected) return true;

            // Clear the selection
            mSelectedFavouriteApp = -1;
            mFavouriteAppsAdapter.notifyItemChanged(mSelectedFavouriteApp);
            return true;
        }

        /**
         * The banner is set at once, while its background colour is applied later by getBanner's
         * asynchronous palette callback.
         */
        public void bindApp(FavouriteApp app) {
            mApp = app;

            Drawable appBanner = getBanner(mApp, mBanner);
            mBanner.setImageDrawable(appBanner);
            mBanner.setContentDescription(Utils.getPrettyName(getActivity(), mApp.getPackageName()));
        }
    }

    /**
     * Creates the AppWidgetManager, wires the add-widget button and fills the widget row. When the
     * row gains focus it records itself as the footer view to return to, and focuses the saved
     * widget clamped to the last index. If no view is found, as with an empty row, focus goes back
     * to the add-widget button.
     */
    private void setupWidgets() {
        mAppWidgetManager = AppWidgetManager.getInstance(getActivity());
        mFooterAddWidget.setOnKeyListener(new FooterKeyListener());
        mFooterAddWidget.setOnFocusChangeListener(new FooterFocusChangeListener());
        mFooterAddWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectWidget();
            }
        });
        setupWidgetAdapter();
        mWidgetsRv.setHasFixedSize(true);
        mWidgetsRv.setAdapter(mWidgetsAdapter);
        mWidgetsRv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mFooterFocusedView = v;
                    getActivity().getWindow().getDecorView().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWidgetFocused > mWidgetsAdapter.getItemCount() - 1) {
                                mWidgetFocused = mWidgetsAdapter.getItemCount() - 1;
                            }
                            View v = mWidgetsRv.getLayoutManager().findViewByPosition(mWidgetFocused);
                            if (v != null) {
                                v.requestFocus();
                            } else {
                                mFooterAddWidget.requestFocus();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Allocates a new widget id and opens the system widget picker with it. A cancelled pick frees
     * the id again in onActivityResult.
     */
    private void selectWidget() {
        int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
        AppWidgetProviderInfo appWidget = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidget);
        startActivityForResult(pickIntent, REQUEST_SELECT_WIDGET);
    }

    /**
     * Providers that declare a configuration activity are sent there with the widget id. The
     * others are bound and saved straight away.
     */
    private void configureWidget(Intent data) {
        Bundle extras = data.getExtras();
        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo appWidget = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidget.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(appWidget.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResult(intent, REQUEST_CONFIGURE_WIDGET);
        } else {
            addWidget(appWidgetId, appWidget.provider);
        }
    }

    /**
     * Binds the id to the provider and saves it in preferences as the id mapped to the provider's
     * short component name. It then reloads the list, marks the last position as focused,
     * announces an insertion there and moves focus into the widget row.
     */
    private void addWidget(int appWidgetId, ComponentName componentName) {
        mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, componentName);
        Log.i(TAG, "Saved " + componentName.toShortString() + " widget id " + appWidgetId);
        QueryPreferences.addWidget(getActivity(), String.valueOf(appWidgetId),
                componentName.toShortString());
        setupWidgetAdapter();
        mWidgetFocused = mWidgetsAdapter.getItemCount() - 1;
        mWidgetsAdapter.notifyItemInserted(mWidgetFocused);
        mWidgetsRv.requestFocus();
    }

    /**
     * Sorts the saved widget ids numerically rather than as text, so "9" comes before "10". Ids
     * whose provider info is gone are deleted from preferences and left out, and a non-numeric key
     * would make Integer.valueOf throw.
     */
    private List<AppWidget> getAddedWidgets() {

        List<AppWidget> widgetList = new ArrayList<>();
        Map<String, String> widgets = (Map<String, String>) QueryPreferences.getAllWidgets(getActivity());
        Map<String, String> sortedWidgets = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
            }
        });
        sortedWidgets.putAll(widgets);

        if (sortedWidgets.size() > 0) {
            for (Map.Entry<String, String> entry : sortedWidgets.entrySet()) {

                int id = Integer.valueOf(entry.getKey());
                String widgetName = entry.getValue();

                AppWidgetProviderInfo appWidgetProviderInfo =
                        mAppWidgetManager.getAppWidgetInfo(id);
                if (appWidgetProviderInfo == null) {
                    Log.e(TAG, "Widget " + widgetName + " does not existing anymore, I will remove it.");
                    QueryPreferences.removeWidget(getActivity(), entry.getKey());
                } else {
                    Log.i(TAG, "Found widget " + widgetName);
                    AppWidget widget = new AppWidget();
                    widget.setWidgetId(id);
                    widget.setWidgetInfo(appWidgetProviderInfo);
                    widgetList.add(widget);
                }
            }
        }

        return widgetList;
    }

    /**
     * Creates the widget adapter on the first call. Later calls only swap in the reloaded list,
     * and each caller sends its own notify call.
     */
    private void setupWidgetAdapter() {
        if (mWidgetsAdapter == null) {
            mWidgetsAdapter = new WidgetsAdapter(getAddedWidgets());
        } else {
            mWidgetsAdapter.setWidgetList(getAddedWidgets());
        }
    }

    /**
     * Both overloads load into the background view with no disk or memory caching, so a file
     * rewritten at the same path is read fresh each time. dontAnimate shows it without a
     * transition.
     */
    private void updateBackgroundImage(File customBackground) {
        Glide.with(getActivity())
                .load(customBackground)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(mBackgroundIv);
    }

    private void updateBackgroundImage(String url) {
        Glide.with(getActivity())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(mBackgroundIv);
    }

    /**
     * Holds the list by reference; setWidgetList only swaps it.
     */
    private class WidgetsAdapter extends RecyclerView.Adapter<WidgetsHolder> {
        private List<AppWidget> mWidgetList;

        public WidgetsAdapter(List<AppWidget> widgetList) {
            mWidgetList = widgetList;
        }

        public void setWidgetList(List<AppWidget> widgetList) {
            mWidgetList = widgetList;
        }

        @Override
        public WidgetsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.item_recyclerview_widget, parent, false);

            return new WidgetsHolder(view);
        }

        @Override
        public void onBindViewHolder(WidgetsHolder holder, int position) {
            AppWidget widget = mWidgetList.get(position);
            holder.bindWidget(widget);
        }

        @Override
        public int getItemCount() {
            return mWidgetList.size();
        }
    }

    private class WidgetsHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnKeyListener, View.OnFocusChangeListener {
        private ImageView mWidgetIcon;
        private AppWidget mWidget;
        private boolean isShortPress;

        public WidgetsHolder(View itemView) {
            super(itemView);

            mWidgetIcon = itemView.findViewById(R.id.widget_icon);
            itemView.setOnClickListener(this);
            itemView.setOnKeyListener(this);
            itemView.setOnFocusChangeListener(this);
        }

        /**
         * The provider's icon is loaded at extra-high density for the row item.
         */
        private void bindWidget(AppWidget widget) {
            mWidget = widget;
            mWidgetIcon.setImageDrawable(mWidget.getWidgetInfo().loadIcon(getActivity(),
                    DisplayMetrics.DENSITY_XHIGH));
        }


        /**
         * Opens the widget dialog for this widget id and provider info.
         */
        @Override
        public void onClick(View v) {
            WidgetDialog dialog = WidgetDialog.newInstance(
                    mWidget.getWidgetId(),
                    mWidget.getWidgetInfo());
            dialog.show(getActivity().getSupportFragmentManager(), DIALOG_WIDGET);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                isShortPress = event.getRepeatCount() == 0;

                // Right in left-to-right layouts, or left in right-to-left ones, is consumed only
                // on the last widget, so focus cannot leave the row past its end. For example,
                // with 3 widgets this happens at position 2.
                if (keyCode == KeyEvent.KEYCODE_F6 || keyCode == KeyEvent.KEYCODE_NUMPAD_MULTIPLY) {
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !Utils.isRtl(v)) ||
                        (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && Utils.isRtl(v))) {
                    return getAdapterPosition() == mWidgetsAdapter.getItemCount() - 1;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // A short star press removes the widget from preferences, frees its host id and
                // animates its removal. Asking the row for focus again then clamps mWidgetFocused
                // to the new last item.
                if (keyCode == KeyEvent.KEYCODE_F6 || keyCode == KeyEvent.KEYCODE_NUMPAD_MULTIPLY ||
                        keyCode == KeyEvent.KEYCODE_MENU && mIsStarButtonNotAvailable) {
                    if (isShortPress) {
                        Log.i(TAG, "Deleting widget id " + mWidget.getWidgetId());
                        QueryPreferences.removeWidget(getActivity(), String.valueOf(mWidget.getWidgetId()));
                        mAppWidgetHost.deleteAppWidgetId(mWidget.getWidgetId());
                        setupWidgetAdapter();
                        mWidgetsAdapter.notifyItemRemoved(getAdapterPosition());
                        mWidgetsRv.requestFocus();
                        return true;
                    }
                }
            }
            return false;
        }


        /**
         * Records the focused widget position for the row's focus-return logic and scales the item
         * with focus.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mWidgetFocused = getAdapterPosition();
            }
            Utils.zoomView(v, hasFocus);
        }
    }
}
