package com.brimevia.launcher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brimevia.launcher.events.FavouriteAppEvent;
import com.brimevia.launcher.utils.FavouriteAppHelper;
import com.brimevia.launcher.utils.HiddenAppsHelper;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PackageRemovedReceiver extends BroadcastReceiver {

    private static final String TAG = "PackageRemovedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "Received " + intent.getAction());

        // If the package is being updated, ignore the intent as the package will be back in a second
        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (isReplacing) {
            return;
        }

        // Check if the package on the intent is a current favourite application. If it is remove it
        // from the database and send an event to update the the UI if needed
        FavouriteAppHelper favouriteAppHelper = FavouriteAppHelper.get(context);
        // The data URI uses the package scheme, so the scheme-specific part is the bare package
        // name.
        String packageName = intent.getData().getSchemeSpecificPart();

        // Only favourites post an event. Hidden-app, highlight and auto-start cleanup make no UI
        // notification.
        if (favouriteAppHelper.getFavouriteApp(packageName) != null) {
            Log.i(TAG, "Removing " + packageName + " from the favourite apps");
            favouriteAppHelper.deleteFavouriteApp(packageName);
            EventBus.getDefault().post(new FavouriteAppEvent(FavouriteAppEvent.PACKAGE_REMOVED, packageName));
        }

        // Check if the package on the intent is a current hidden application. If it is remove it
        // from the database
        HiddenAppsHelper hiddenAppsHelper = HiddenAppsHelper.get(context);

        if (hiddenAppsHelper.isAppHidden(packageName)) {
            hiddenAppsHelper.deleteHiddenApp(packageName);
        }

        // Check if the package on the intent is a custom highlighted apps. If it is remove it
        // from the shared preferences
        Utils.updateCustomHighlightedApps(context, packageName);

        String autoStartPKG = QueryPreferences.getAutoStartApp(context);

        // A null stored value doesn't match, since equalsIgnoreCase returns false for null.
        if (packageName.equalsIgnoreCase(autoStartPKG)) {
            QueryPreferences.disableAppAutoStart(context);
            QueryPreferences.setAutoStartApp(context,"");
        }

        // Check if the package removed is associated with a widget. If it is flag that the widgets
        // need a refresh
        Map<String, String> savedWidgets = (Map<String, String>) QueryPreferences.getAllWidgets(context);
        // This matches by case-insensitive substring, so a package name contained in a longer
        // saved value also flags a refresh. One match is enough to stop the loop.
        for (Map.Entry<String, String> entry : savedWidgets.entrySet()) {
            String value = entry.getValue();
            if (value.toLowerCase().contains(packageName.toLowerCase())) {
                QueryPreferences.setWidgetsNeedRefresh(context, true);
             break;
            }
        }
    }

}
