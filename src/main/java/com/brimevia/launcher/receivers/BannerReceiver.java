/*
 * Takes a banner image URL from an incoming broadcast and hands it with the context to
 * Utils.updateImageUrl.
 */
package com.brimevia.launcher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brimevia.launcher.utils.Utils;

public class BannerReceiver extends BroadcastReceiver {
    private static final String TAG = BannerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the broadcast lacks this extra, url is null and is still passed on unchanged.
        String url = intent.getStringExtra("extra.string.bannerUrl.reach");
        Utils.updateImageUrl(context, url);
    }
}
