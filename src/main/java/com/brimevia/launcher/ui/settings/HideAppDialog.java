/*
 * Settings preference whose dialog lists every app and lets the user toggle each one into or out
 * of the hidden-app set kept by HiddenAppsHelper. It reuses the buttonless chooser layout. A click
 * adds or removes that package through the helper and rebinds the row, and each bind reads the
 * hidden state back to set the row's selected state and label color. mAppFocused remembers the
 * last clicked row so focus returns to it after the rebind. Closing the dialog reports nothing,
 * because every change is written when it is clicked.
 */
package com.brimevia.launcher.ui.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.R;
import com.brimevia.launcher.utils.HiddenAppsHelper;
import com.brimevia.launcher.utils.Utils;

import java.util.List;

public class HideAppDialog extends DialogPreference {

    private static final String TAG = "LauncherHideApp";

    public HideAppDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.dialog_settings_appchooser);
    }

    public static class HideAppPreferenceFragmentCompat extends PreferenceDialogFragmentCompat {

        private static final String ARG_KEY = "key";
        private RecyclerView mRecyclerView;
        private HideAppAdapter mAdapter;
        private HiddenAppsHelper mHelper;
        /**
         * Position of the last clicked row; starting at 0 gives the first row focus when the list
         * first appears.
         */
        private int mAppFocused = 0;

        public static HideAppPreferenceFragmentCompat newInstance(Preference preference) {
            final Bundle b = new Bundle();
            b.putString(ARG_KEY, preference.getKey());
            final HideAppPreferenceFragmentCompat fragment = new HideAppPreferenceFragmentCompat();
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mHelper = HiddenAppsHelper.get(getActivity());
            // Lists all apps, not only non-hidden ones, so apps that are already hidden can be
            // shown and unhidden.
            mAdapter = new HideAppAdapter(Utils.getAllApps(getActivity()));
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            builder.setTitle(null);
            builder.setPositiveButton(null, null);
            builder.setNegativeButton(null, null);

            super.onPrepareDialogBuilder(builder);
        }

        @Override
        protected void onBindDialogView(View view) {
            mRecyclerView = view.findViewById(R.id.settings_appchooser_recyclerview);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setFocusable(false);
            mRecyclerView.setFocusableInTouchMode(false);
            mRecyclerView.setAdapter(mAdapter);

            super.onBindDialogView(view);
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {

        }

        private class HideAppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ResolveInfo mActivity;
            private ImageView mAppIcon;
            private TextView mAppLabel;

            public HideAppHolder(View itemView) {
                super(itemView);

                mAppIcon = itemView.findViewById(R.id.activity_icon);
                mAppLabel = itemView.findViewById(R.id.activity_name);

                itemView.setOnClickListener(this);
            }

            public void bindActivity(ResolveInfo activity) {
                mActivity = activity;

                final PackageManager pm = getActivity().getPackageManager();
                Drawable appIcon = Utils.getHighResIcon(getActivity(), mActivity.activityInfo, false);
                if (appIcon == null) {
                    appIcon = mActivity.loadIcon(pm);
                }
                mAppIcon.setImageDrawable(appIcon);

                mAppIcon.setContentDescription(mActivity.loadLabel(pm));

                mAppLabel.setText(mAdapter.getAppName(getAdapterPosition()));
            }

            /**
             * Highlighted rows use brimevia_blue and all other rows a fixed dark-theme primary text
             * color.
             */
            public void setTextColor(boolean highlighted) {
                // Chosen per bind from the row's hidden state, so the label color always follows
                // the helper rather than the click.
                int color;
                if (highlighted) {
                    color = ContextCompat.getColor(getActivity(), R.color.brimevia_blue);
                } else {
                    // TODO: Not hardcode color
                    color = ContextCompat.getColor(getActivity(), R.color.abc_primary_text_material_dark);
                }

                mAppLabel.setTextColor(color);
            }

            @Override
            public void onClick(View v) {
                // Saved before the helper call, so the next bind focuses this row.
                mAppFocused = getAdapterPosition();

                final String packageName = mActivity.activityInfo.packageName;

                // The selected flag was set from the helper in onBindViewHolder, so a selected row
                // is a hidden app and the click removes it.
                if (this.itemView.isSelected()) {
                    // On failure the method returns before the rebind, so the row keeps its old
                    // state, although mAppFocused has already moved here.
                    if (!mHelper.deleteHiddenApp(packageName)) {
                        Log.e(TAG, "Cannot remove " + packageName);
                        return;
                    }
                } else {
                    if (!mHelper.addHiddenApp(packageName)) {
                        Log.e(TAG, "Cannot add " + packageName);
                        return;
                    }
                }

                // The rebind reads the helper again, which flips the selected state and label
                // color and puts focus back on this row.
                mAdapter.notifyItemChanged(getAdapterPosition());
            }
        }

        private class HideAppAdapter extends RecyclerView.Adapter<HideAppHolder> {

            private List<ResolveInfo> mActivities;

            public HideAppAdapter(List<ResolveInfo> activities) {
                mActivities = activities;
            }

            @Override
            public HideAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_recyclerview_settings_appchooser, parent, false);
                return new HideAppHolder(view);
            }

            @Override
            public void onBindViewHolder(HideAppHolder holder, int position) {
                final ResolveInfo activity = mActivities.get(position);
                holder.bindActivity(activity);

                // Compared with mAppFocused rather than 0, so after a toggle the focus stays on
                // the row the user just clicked.
                if (position == mAppFocused) {
                    holder.itemView.requestFocus();
                } else {
                    holder.itemView.clearFocus();
                }

                // For example, a package the helper reports as hidden becomes selected and gets
                // the brimevia_blue label; any other package gets the dark-theme text color.
                boolean isSelected = mHelper.isAppHidden(activity.activityInfo.packageName);
                holder.itemView.setSelected(isSelected);
                holder.setTextColor(isSelected);
            }

            @Override
            public int getItemCount() {
                return mActivities.size();
            }

            public String getAppName(int position) {
                final PackageManager pm = getActivity().getPackageManager();
                return mActivities.get(position).loadLabel(pm).toString();
            }
        }
    }
}
