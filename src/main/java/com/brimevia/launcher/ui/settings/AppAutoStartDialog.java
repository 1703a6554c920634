/*
 * Settings preference that opens a list of all non-hidden apps and saves the one the user taps as
 * the app to start automatically. The preference only sets the shared app-chooser layout. The
 * nested fragment builds an untitled, buttonless dialog and fills a vertical RecyclerView with one
 * row per app. A row click saves that app's package and dismisses the dialog. On close the
 * fragment sends RESULT_OK after a pick, or RESULT_CANCELED otherwise, to its target fragment
 * through onActivityResult.
 */
package com.brimevia.launcher.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.R;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import java.util.List;

public class AppAutoStartDialog extends DialogPreference {

    private static final String TAG = "LauncherAppAutoStart";

    public AppAutoStartDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same chooser layout and row layout as HideAppDialog; both look up the RecyclerView by
        // the same id.
        setDialogLayoutResource(R.layout.dialog_settings_appchooser);
    }

    public static class AppAutoStartPreferenceFragmentCompat extends PreferenceDialogFragmentCompat {

        /**
         * Bundle key that newInstance fills with the preference's key.
         */
        private static final String ARG_KEY = "key";
        private RecyclerView mRecyclerView;
        private AppAutoStartAdapter mAdapter;
        /**
         * Set to RESULT_CANCELED in onCreate and changed to RESULT_OK only by a row click, so
         * closing with Back reports a cancel.
         */
        private int mResultCode;

        public static AppAutoStartPreferenceFragmentCompat newInstance(Preference preference) {
            final Bundle b = new Bundle();
            b.putString(ARG_KEY, preference.getKey());
            final AppAutoStartPreferenceFragmentCompat fragment = new AppAutoStartPreferenceFragmentCompat();
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mAdapter = new AppAutoStartAdapter(Utils.getAllNonHiddenApps(getActivity()));
            mResultCode = Activity.RESULT_CANCELED;
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            // Title and both buttons are cleared before super, so a row click is the only way to
            // make a choice.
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
            // The list itself does not take focus, so D-pad focus lands on the rows, and
            // onBindViewHolder gives it to row 0.
            mRecyclerView.setFocusable(false);
            mRecyclerView.setFocusableInTouchMode(false);
            mRecyclerView.setAdapter(mAdapter);

            super.onBindDialogView(view);
        }


        @Override
        public void onDialogClosed(boolean positiveResult) {
            // Without a target fragment the result is dropped and nothing is reported.
            final Fragment targetFragment = getTargetFragment();
            if (targetFragment == null) {
                return;
            }

            targetFragment.onActivityResult(getTargetRequestCode(), mResultCode, null);
        }


        private class AppAutoStartHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ResolveInfo mActivity;
            private ImageView mAppIcon;
            private TextView mAppLabel;

            public AppAutoStartHolder(View itemView) {
                super(itemView);

                mAppIcon = itemView.findViewById(R.id.activity_icon);
                mAppLabel = itemView.findViewById(R.id.activity_name);

                itemView.setOnClickListener(this);
            }

            public void bindActivity(ResolveInfo activity) {
                mActivity = activity;

                final PackageManager pm = getActivity().getPackageManager();
                // A high-resolution icon is preferred, with the icon from the ResolveInfo as
                // fallback when Utils returns null.
                Drawable appIcon = Utils.getHighResIcon(getActivity(), mActivity.activityInfo, false);
                if (appIcon == null) {
                    appIcon = mActivity.loadIcon(pm);
                }
                mAppIcon.setImageDrawable(appIcon);

                mAppIcon.setContentDescription(mActivity.loadLabel(pm));

                // The label is looked up through the adapter at this holder's current position,
                // which is the same entry just stored in mActivity.
                mAppLabel.setText(mAdapter.getAppName(getAdapterPosition()));
            }


            @Override
            public void onClick(View v) {
                // Only the package name is saved, not the activity class.
                QueryPreferences.setAutoStartApp(getActivity(), mActivity.activityInfo.packageName);
                mResultCode = Activity.RESULT_OK;
                // Dismissing closes the dialog and leads to onDialogClosed, which sends the
                // RESULT_OK just set.
                getDialog().dismiss();
            }
        }

        private class AppAutoStartAdapter extends RecyclerView.Adapter<AppAutoStartHolder> {

            private List<ResolveInfo> mActivities;

            public AppAutoStartAdapter(List<ResolveInfo> activities) {
                mActivities = activities;
            }


            @Override
            public AppAutoStartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_recyclerview_settings_appchooser, parent, false);
                return new AppAutoStartHolder(view);
            }

            @Override
            public void onBindViewHolder(AppAutoStartHolder holder, int position) {
                final ResolveInfo activity = mActivities.get(position);
                holder.bindActivity(activity);

                // Row 0 asks for focus so D-pad users start at the top, and every other row drops
                // focus when it is rebound.
                if (position == 0) {
                    holder.itemView.requestFocus();
                } else {
                    holder.itemView.clearFocus();
                }
            }

            @Override
            public int getItemCount() {
                return mActivities.size();
            }

            /**
             * Loads the label from the package manager on every call instead of caching it.
             */
            public String getAppName(int position) {
                final PackageManager pm = getActivity().getPackageManager();
                return mActivities.get(position).loadLabel(pm).toString();
            }
        }
    }
}
