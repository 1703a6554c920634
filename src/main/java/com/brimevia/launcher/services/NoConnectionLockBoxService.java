package com.brimevia.launcher.services;

import android.app.IntentService;
import android.content.Intent;

public class NoConnectionLockBoxService extends IntentService {
    private static final String TAG = "CheckBoxStatus";

    public NoConnectionLockBoxService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent alarmIntent) {
        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.setClassName("com.android.boxlocking",
                "com.android.boxlocking.ui.BoxLockedActivity");

        intent.putExtra("alarmIntent", true);
        startActivity(intent);
    }
}
