package com.brimevia.launcher.autolock.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.brimevia.launcher.autolock.Connectivity;
import com.brimevia.launcher.autolock.model.DataCollectingApi;
import com.brimevia.launcher.autolock.model.LockApi;
import com.brimevia.launcher.autolock.model.ReturnLockMessageAPi;
import com.brimevia.launcher.autolock.model.ReturnNotificationBannerAPi;
import com.brimevia.launcher.autolock.tasks.CheckServerConnectionTask;
import com.brimevia.launcher.autolock.tasks.DataCollectingTask;
import com.brimevia.launcher.autolock.tasks.LockStatusTask;
import com.brimevia.launcher.autolock.tasks.LockedMessageTask;
import com.brimevia.launcher.autolock.tasks.NotificationBannerTask;
import com.brimevia.launcher.databinding.BoxLockActivityBinding;
import com.brimevia.launcher.network.NetworkCallback;
import com.brimevia.launcher.utils.BoxStatusUtils;
import com.brimevia.launcher.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

/**
 * Shown while the box is locked; leaves once the server reports it unlocked.
 */
public class BoxLockedActivity extends AppCompatActivity {

    private static String TAG = "BoxLockedActivity";

    private BoxLockActivityBinding binding;

    // Listens for update broadcasts
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.boxlocking.UPDATE_DATA".equals(intent.getAction())) {
                Log.d(TAG, "Silent update received.");

                updateAllInformation();

                // Required for an ordered broadcast receiver!
                setResultCode(Activity.RESULT_OK);
            }
        }
    };

    // This method is called when an update is received
    private void updateAllInformation() {
        // is unlocked?
        if (BoxStatusUtils.getBoxLockedStatus() == 0) {
            finish();
        }
    }

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private void addDisposable(Disposable d) {
        if (d != null) compositeDisposable.add(d);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = BoxLockActivityBinding.inflate(getLayoutInflater(), null, false);
        setContentView(binding.getRoot());

        Log.d("BoxLocking", "onCreate");

        blockInteractions();

        binding.requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chekConnection(true);
            }
        });

        binding.requestWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go to Wi-Fi Settings
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Register the receiver to listen for the custom action
        IntentFilter filter = new IntentFilter("com.boxlocking.UPDATE_DATA");
        registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("BoxLocking", "onStop");
    }

    public void chekConnection(boolean updateMessage) {
        // Check if the server is reachable
        new CheckServerConnectionTask(new NetworkCallback<>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void returnResult(ResponseBody responseBody) {
                Log.d("BoxLocking", "checkNetwork returnResult");
                handleOnline(updateMessage);
            }

            @Override
            public void returnError(String message) {
                Log.d("BoxLocking", "checkNetwork returnError");
                handleOffline();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("BoxLocking", "onResume");
        // Just Check Connection and dismiss
        chekConnection(false);
    }

    @Override
    protected void onPause() {
        Log.d("BoxLocking", "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("BoxLocking", "OnDestroy");
        super.onDestroy();
        // Always unregister to prevent memory leaks
        unregisterReceiver(updateReceiver);
    }

    private void handleOnline(boolean updateMessage) {
        Context context = getApplicationContext();
        BoxStatusUtils.setTimeWithoutInternet(context, 0);

        // Get Mac For Server Query
        String mac = BoxStatusUtils.getMacAddress("eth0").replace(":", "").toUpperCase().trim();
        Log.d(TAG, "Internet OK. Mac is " + mac + " Checking API...");

        // Are we Unlocked?
        new LockStatusTask(mac, new NetworkCallback<>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void returnResult(LockApi lockApi) {
                // in case of locked then change message
                if (lockApi.getLocked() == 1) {
                    BoxStatusUtils.setBoxLockedStatus(1, getContentResolver());
                    if (updateMessage) {
                        requestMessage();
                    }
                } else {
                    // unlock, get all info and return to menu
                    BoxStatusUtils.setBoxLockedStatus(0, getContentResolver());
                    getExtraInformationAndUnlock(context, mac);
                }
            }

            @Override
            public void returnError(String message) {
                Log.d(TAG, message);
            }
        });
    }

    private void getExtraInformationAndUnlock(Context context, String mac) {
        // Are we Unlocked?
        new LockStatusTask(mac, new NetworkCallback<>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void returnResult(LockApi response) {

                if (response != null) {
                    // update Locked Status locally coming from server
                    BoxStatusUtils.setBoxLockedStatus(response.getLocked(), getContentResolver());

                    // Save Data Collecting status
                    BoxStatusUtils.setBoxCollectingStatus(response.getDataCollection());

                    // Save Notification Banner status
                    BoxStatusUtils.setNotificationBannerStatus(response.getBanner());

                    // update data collecting here
                    if (response.getDataCollection() == 1) {
                        new DataCollectingTask(BoxStatusUtils.getMacAddress("eth0").replace(":", "").toUpperCase().trim(),
                                Connectivity.getNetworkClass(getApplicationContext()),
                                BoxStatusUtils.getInstalledApps(getApplicationContext()),
                                Build.PRODUCT,
                                BoxStatusUtils.getILikeVersion(getApplicationContext()),
                                new NetworkCallback<>() {
                                    @Override
                                    public void onSubscribe(Disposable disposable) {

                                    }

                                    @Override
                                    public void returnResult(DataCollectingApi dataCollectingApi) {
                                        // nothing need to be there
                                    }

                                    @Override
                                    public void returnError(String message) {
                                        // nothing need to be there
                                    }
                                });
                    }

                    // should we disable or enable notification banner
                    if (BoxStatusUtils.getNotificationBannerStatus() == 1) {
                        // update notification banner
                        new NotificationBannerTask(BoxStatusUtils.getMacAddress("eth0").replace(":", "").toUpperCase().trim(), new NetworkCallback<>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                addDisposable(disposable);
                            }

                            @Override
                            public void returnResult(ReturnNotificationBannerAPi response) {
                                Utils.updateImageUrl(context, response.getImageUrl());
                            }

                            @Override
                            public void returnError(String message) {

                            }
                        });
                    } else {
                        // Make Image URL wrong to delete it
                        Utils.updateImageUrl(context, "noImage");
                    }
                }
            }

            @Override
            public void returnError(String message) {
                Log.e(TAG, message);
            }
        });

        // finish local UI
        finish();
    }

    private void requestMessage() {
        // Get Mac For Server Query
        String mac = BoxStatusUtils.getMacAddress("eth0").replace(":", "").toUpperCase().trim();

        // Check the Message
        new LockedMessageTask(mac, new NetworkCallback<>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void returnResult(ReturnLockMessageAPi lockMessageAPi) {
                // show message
                binding.backgroundImage.setVisibility(View.GONE);
                binding.messageLayout.setVisibility(View.VISIBLE);
                binding.textMessage.setText(lockMessageAPi.getMessage());
            }

            @Override
            public void returnError(String message) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void blockInteractions() {
        // Disable the Back Button
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Do nothing
            }
        });
    }

    private void handleOffline() {
        Log.d(TAG, "Handle offline on activity");
    }
}
