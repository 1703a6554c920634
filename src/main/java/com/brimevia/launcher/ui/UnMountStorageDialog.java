/*
 * Lists removable storage mounted under /storage/ and, when the user taps one, asks another
 * component by broadcast to unmount it. onCreate reads /proc/mounts into the adapter and registers
 * two receivers; onCreateDialog binds that adapter and builds a non-cancelable progress window. A
 * tap shows the progress window, arms a ten-second timeout and sends the unmount broadcast. A
 * media-unmounted broadcast, the failure broadcast or the timeout then closes the progress window
 * and shows a toast, and media events rebuild the list. onDestroyView unregisters the receivers
 * and drops pending handler work.
 */
package com.brimevia.launcher.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.R;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class UnMountStorageDialog extends DialogFragment {

    private static final String TAG = "UnmountStorage";
    private static final String PROC_MOUNTS = "/proc/mounts";
    private static final String ENCODING = "UTF-8";
    /**
     * Milliseconds for postDelayed: 10 * 1000 = 10000, ten seconds.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Created in onCreate before onCreateDialog binds it to the RecyclerView; later refreshes swap
     * its list in place instead of creating a new adapter.
     */
    private DevicesAdapter mAdapter;
    /**
     * Null until onCreateDialog builds it, which is why every dismiss call checks it first.
     */
    private ProgressDialog mProgressDialog;
    private int mTextColor;
    private TextView mNoDevices;
    private RecyclerView mRecyclerView;
    private boolean mIsDialogDark;
    private Handler mHandler;
    /**
     * Posted on each tap and removed by both receivers, so a real result is never followed by a
     * timeout failure toast.
     */
    private Runnable mTimeout;
    /**
     * Set by a tap and cleared by the next media-unmounted broadcast, so unmounts not started from
     * this dialog refresh the list without a toast.
     */
    private boolean mShowToastUnMounted;

    private BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                Log.i(TAG, "Successfully unmounted device");
                // The unmount succeeded, so the pending timeout must not also report a failure.
                mHandler.removeCallbacks(mTimeout);
                // Dismiss the progress dialog
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                // Update the adapter
                setupAdapter(getRemovableDevices());
                // Show a Toast
                if (mShowToastUnMounted) {
                    // Reported once per tap; clearing the flag keeps later unmount events from
                    // toasting again.
                    showToast(true);
                    mShowToastUnMounted = false;
                }
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                Log.i(TAG, "New removable device plugged in, refreshing the list");
                // Wait for a second before update the adapter to be sure the devices list is updated
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Update the adapter
                        setupAdapter(getRemovableDevices());
                    }
                }, 1000);
            }
        }
    };
    /**
     * Handles only the custom failure action; the device list is left as it is, since nothing was
     * unmounted.
     */
    private BroadcastReceiver mFailReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, final Intent intent) {
            Log.e(TAG, "Cannot unmount device");
            mHandler.removeCallbacks(mTimeout);
            // Dismiss the progress dialog
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            // Show a Toast
            showToast(false);
        }
    };

    public static UnMountStorageDialog newInstance() {
        return new UnMountStorageDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once; onCreateDialog and every DevicesHolder use it to pick text colors and icons.
        mIsDialogDark = QueryPreferences.isDialogDark(getActivity());
        final List<RemovableDevice> devices = getRemovableDevices();
        Log.i(TAG, "Found " + devices.size() + " removable device(s)");
        // The first call only creates the adapter; the views don't exist yet, so updateUi is not
        // called here.
        setupAdapter(devices);
        // Register a broadcast receiver for media mount/unmount
        IntentFilter f = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file: data URI, and an IntentFilter with no data scheme matches
        // only intents without data, so without this line the mount events would not match.
        f.addDataScheme("file");
        getActivity().registerReceiver(mMediaReceiver, f);
        // Register a broadcast receiver that handles unmount failures
        f = new IntentFilter("com.brimevia.action.UNMOUNT_STORAGE_FAIL");
        getActivity().registerReceiver(mFailReceiver, f);
        // Setup handler and runnable
        mHandler = new Handler();
        // A timeout counts as a failure: the same dismiss-and-toast as the failure receiver, with
        // the list left unchanged.
        mTimeout = new Runnable() {
            @Override
            public void run() {
                // Dismiss the progress dialog
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                // Show a failure Toast
                showToast(false);
            }
        };
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Prepare the view
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_unmount_storage, null);

        // Set the correct colors
        if (mIsDialogDark)
            mTextColor = Utils.getTextColorPrimary(getActivity());
        else
            mTextColor = Utils.getTextColorPrimaryInverse(getActivity());
        mNoDevices = v.findViewById(R.id.no_removable_devices_textview);
        mNoDevices.setTextColor(mTextColor);
        // Prepare the RecyclerView
        mRecyclerView = v.findViewById(R.id.removable_devices_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The RecyclerView itself takes no focus, so focus lands on the items; the first row
        // requests it when bound.
        mRecyclerView.setFocusable(false);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setAdapter(mAdapter);
        // mAdapter exists from onCreate, so its count is valid here; zero devices shows the
        // no-devices text instead of the list.
        updateUi();

        // Setup the ProgressDialog
        mProgressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialog_Dark);
        mProgressDialog.setMessage(getString(R.string.unmountStorageDialog_progress_message));
        mProgressDialog.setIndeterminate(true);
        // Back and outside touches cannot close it; only the receivers, the timeout or
        // onDestroyView dismiss it.
        mProgressDialog.setCancelable(false);

        // Create the dialog
        final int themeId = Utils.getDialogTheme(getActivity());
        return new AlertDialog.Builder(getActivity(), themeId)
                .setView(v)
                .create();
    }

    @Override
    public void onDestroyView() {
        // Unregister the BroadcastReceiver(s)
        getActivity().unregisterReceiver(mMediaReceiver);
        // Pairs with the two registrations in onCreate.
        getActivity().unregisterReceiver(mFailReceiver);
        // Nothing pending may reach the view or toast once it is gone, and the progress window
        // goes with it.
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Builds a fresh list on each call; if /proc/mounts cannot be read, the IOException is logged
     * and an empty list is returned, which shows the no-devices text.
     */
    private List<RemovableDevice> getRemovableDevices() {
        List<RemovableDevice> devices = new ArrayList<>();
        try {
            final List<String> lines = FileUtils.readLines(new File(PROC_MOUNTS), ENCODING);
            for (final String line : lines) {
                // Each /proc/mounts line is space-separated as device, mount point, filesystem
                // type and options, so fields[1] is the mount point.
                final String[] fields = line.split(" ");
                final String mountPoint = fields[1];
                if (mountPoint.contains("/storage/")) {
                    // For "/storage/sdcard1", split("/") gives ["", "storage", "sdcard1"], so
                    // index 2 is "sdcard1", which becomes the label; "/storage/emulated/0" gives
                    // "emulated" and is skipped.
                    final String mountName = mountPoint.split("/")[2];
                    if (!mountName.contains("emulated") && !mountName.contains("network")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // From Android M on, "/storage/self/…" entries are skipped as well.
                            if (mountName.contains("self"))
                                continue;
                        }
                        Log.i(TAG, "Found removable device: " + mountPoint);
                        final RemovableDevice rd = new RemovableDevice();
                        rd.setLabel(mountName);
                        rd.setPath(mountPoint);
                        devices.add(rd);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + PROC_MOUNTS, e);
        }
        return devices;
    }

    /**
     * Needs mNoDevices and mRecyclerView, so it may run only after onCreateDialog; setupAdapter
     * calls it only on refreshes.
     */
    private void updateUi() {
        if (mAdapter.getItemCount() == 0) {
            // no devices found
            mNoDevices.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mNoDevices.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter(List<RemovableDevice> devices) {
        if (mAdapter == null) {
            mAdapter = new DevicesAdapter(devices);
        } else {
            mAdapter.setDevices(devices);
            // Rebinds every row, so after a refresh the first row requests focus again.
            mAdapter.notifyDataSetChanged();
            updateUi();
        }
    }

    private void showToast(final boolean succeed) {
        final String message;
        if (succeed)
            message = getString(R.string.unmountStorageDialog_toast_success);
        else
            message = getString(R.string.unmountStorageDialog_toast_fail);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private class DevicesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mIcon;
        private TextView mTitle;
        private RemovableDevice mDevice;

        public DevicesHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.item_removable_devices_icon);
            mTitle = itemView.findViewById(R.id.item_removable_devices_label);
            // mTextColor is set in onCreateDialog, before the RecyclerView creates any holder.
            mTitle.setTextColor(mTextColor);
            itemView.setOnClickListener(this);
        }

        /**
         * If the device is sdcard we put an icon representing a SDCARD otherwise we put an icon representing an USB
         * device.
         */
        private void bindDevice(RemovableDevice device) {
            mDevice = device;
            // set the text
            mTitle.setText(mDevice.getLabel().toUpperCase());
            // set the icon
            final int drawable;
            // The label is lowercased first, so "SDCARD1" and "sdcard1" both get the SD icon; any
            // other label gets the USB icon, in the light variant on a dark dialog.
            if (mDevice.getLabel().toLowerCase().contains("sdcard")) {
                if (mIsDialogDark)
                    drawable = R.drawable.ic_removable_storage_sd_light;
                else
                    drawable = R.drawable.ic_removable_storage_sd_dark;
            } else {
                if (mIsDialogDark)
                    drawable = R.drawable.ic_removable_storage_usb_light;
                else
                    drawable = R.drawable.ic_removable_storage_usb_dark;
            }
            mIcon.setImageResource(drawable);
        }

        @Override
        public void onClick(View v) {
            // Show a progress dialog signalizing that a process is running
            mProgressDialog.show();
            // We'll emulate a failure if no success/failure is received within 10 seconds
            mHandler.postDelayed(mTimeout, TIMEOUT);
            // Only the mount path is sent; the outcome comes back through mMediaReceiver,
            // mFailReceiver or the timeout.
            final Intent i = new Intent("com.brimevia.action.UNMOUNT_STORAGE");
            i.putExtra("com.brimevia.extra.STORAGE_PATH", mDevice.getPath());
            getActivity().sendBroadcast(i);
            mShowToastUnMounted = true;
        }
    }

    /**
     * The label is the path segment after /storage/ and the path is the full mount point sent with
     * the unmount broadcast.
     */
    private class RemovableDevice {

        private String mLabel;
        private String mPath;

        public String getLabel() {
            return mLabel;
        }

        public void setLabel(String label) {
            mLabel = label;
        }

        public String getPath() {
            return mPath;
        }

        public void setPath(String path) {
            mPath = path;
        }
    }

    /**
     * Keeps the list reference it is given; setDevices replaces it whole, and the caller must then
     * notify the adapter, as setupAdapter does.
     */
    private class DevicesAdapter extends RecyclerView.Adapter<DevicesHolder> {

        private List<RemovableDevice> mDevices;

        public DevicesAdapter(List<RemovableDevice> devices) {
            mDevices = devices;
        }

        @Override
        public DevicesHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.item_recyclerview_removable_device, viewGroup, false);
            return new DevicesHolder(v);
        }

        @Override
        public void onBindViewHolder(DevicesHolder holder, int position) {
            RemovableDevice device = mDevices.get(position);
            holder.bindDevice(device);
            // Be sure the first item gets the focus by default
            if (position == 0)
                holder.itemView.requestFocus();
        }

        @Override
        public int getItemCount() {
            return mDevices.size();
        }

        public void setDevices(List<RemovableDevice> devices) {
            mDevices = devices;
        }
    }
}
