/*
 * Lets the user pick an app from a list of every non-hidden app. onCreate loads the list into the
 * adapter once, and onCreateDialog picks the text color, builds the list and wraps it in an
 * AlertDialog with the configured theme. The text color is kept in a field because row holders
 * read it when they are created, after the dialog view is set up. A row click reads both
 * arguments, saves the choice, reports to the target fragment and closes the dialog, in that
 * order.
 */
package com.brimevia.launcher.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.databinding.DialogAppchooserBinding;
import com.brimevia.launcher.databinding.ItemRecyclerviewAppchooserBinding;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import java.util.List;

/**
 * Lists the non-hidden apps so one can take the place of a highlighted app. A click stores the
 * chosen package under the highlighted app's label and reports RESULT_OK, with the layout
 * position, to the target fragment.
 */
public class HighlightedAppChooserDialog extends DialogFragment {

    /**
     * Key of the int extra in the result Intent; it holds the position given to newInstance, so
     * the caller knows which highlighted app changed.
     */
    public static final String EXTRA_HIGHLIGHTED_APPS_LAYOUT_POSITION =
            "com.brimevia.launcher.highlighted_apps_layout_position";
    private static final String TAG = "HighlightedAppChooser";
    private static final String ARG_POSITION = "position";
    private static final String ARG_LABEL = "label";

    private AppChooserAdapter mAdapter;
    /**
     * Set in onCreateDialog and read by each holder's constructor.
     */
    private int mTextColor;

    /**
     * position only comes back in the result; label is the key under which the chosen package is
     * stored.
     */
    public static HighlightedAppChooserDialog newInstance(int position, String label) {
        final Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_LABEL, label);
        final HighlightedAppChooserDialog fragment = new HighlightedAppChooserDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is read once per fragment instance and kept by the adapter.
        mAdapter = new AppChooserAdapter(Utils.getAllNonHiddenApps(getActivity()));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog takes the root view through setView.
        final DialogAppchooserBinding binding =
                DialogAppchooserBinding.inflate(LayoutInflater.from(getActivity()));

        // A dark dialog uses the normal text color and a light one the inverse color.
        if (QueryPreferences.isDialogDark(getActivity())) {
            mTextColor = Utils.getTextColorPrimary(getActivity());
        } else {
            mTextColor = Utils.getTextColorPrimaryInverse(getActivity());
        }

        final RecyclerView recyclerView = binding.appChooserRecyclerview;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list itself takes no focus, so D-pad focus lands on its rows.
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setAdapter(mAdapter);

        final int themeId = Utils.getDialogTheme(getActivity());
        return new AlertDialog.Builder(getActivity(), themeId)
                .setView(binding.getRoot())
                .create();
    }

    /**
     * Does nothing when no target fragment is set.
     */
    private void sendResult(int resultCode, int position) {
        // Without a target the choice is still saved, since onClick stores it before calling this.
        if (getTargetFragment() == null) {
            return;
        }
        final Intent i = new Intent();
        i.putExtra(EXTRA_HIGHLIGHTED_APPS_LAYOUT_POSITION, position);
        // The target's onActivityResult is called directly and at once, with the request code set
        // along with the target.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    private class AppChooserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ItemRecyclerviewAppchooserBinding mBinding;
        private ResolveInfo mActivity;

        public AppChooserHolder(ItemRecyclerviewAppchooserBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
            // Applied once per holder at creation, not on each bind.
            mBinding.activityName.setTextColor(mTextColor);
            itemView.setFocusable(true);
            itemView.setOnClickListener(this);
        }

        public void bindActivity(ResolveInfo activity) {
            mActivity = activity;

            final PackageManager pm = getActivity().getPackageManager();
            // false: the chooser always asks for icons, never banners.
            Drawable appIcon = Utils.getHighResIcon(getActivity(), mActivity.activityInfo, false);
            if (appIcon == null) {
                appIcon = mActivity.loadIcon(pm);
            }
            mBinding.activityIcon.setImageDrawable(appIcon);

            final CharSequence label = mActivity.loadLabel(pm);
            mBinding.activityIcon.setContentDescription(label);
            mBinding.activityName.setText(label);
        }

        @Override
        public void onClick(View v) {
            final String label = getArguments().getString(ARG_LABEL);
            final String packageName = mActivity.activityInfo.packageName;
            Log.i(TAG, "Highlighted app " + label + " now opens " + packageName);
            // The choice is saved before the result is sent, so a target that reads the preference
            // in onActivityResult already sees the new package.
            QueryPreferences.setHighlightedAppAction(getActivity(), label, packageName);
            sendResult(Activity.RESULT_OK, getArguments().getInt(ARG_POSITION));
            // Closes the dialog after the result has been delivered.
            dismiss();
        }
    }

    private class AppChooserAdapter extends RecyclerView.Adapter<AppChooserHolder> {

        private List<ResolveInfo> mActivities;

        public AppChooserAdapter(List<ResolveInfo> activities) {
            mActivities = activities;
        }

        @Override
        public AppChooserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ItemRecyclerviewAppchooserBinding binding = ItemRecyclerviewAppchooserBinding
                    .inflate(LayoutInflater.from(getActivity()), parent, false);
            return new AppChooserHolder(binding);
        }

        @Override
        public void onBindViewHolder(AppChooserHolder holder, int position) {
            holder.bindActivity(mActivities.get(position));

            // The first row takes focus so D-pad navigation starts at the top.
            if (position == 0) {
                holder.itemView.requestFocus();
            } else {
                // A recycled holder rebound to another row drops any focus it kept from row 0.
                holder.itemView.clearFocus();
            }
        }

        @Override
        public int getItemCount() {
            return mActivities.size();
        }
    }
}
