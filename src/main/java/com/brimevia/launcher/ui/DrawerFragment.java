/*
 * Shows every app in a grid whose cells are built from one list loaded when the fragment is
 * created. onCreate reads the leanback flag and the preferences and fills the adapter once, and
 * onCreateView colors the screen and sets up the grid around that adapter. Each cell reports its
 * focus into mAppFocused and writes its label to the shared name text above the grid. The adapter
 * reads mAppFocused to give focus back when a cell is shown. The binding exists only between
 * onCreateView and onDestroyView, so every cell callback checks it for null before writing.
 */
package com.brimevia.launcher.ui;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.R;
import com.brimevia.launcher.databinding.FragmentDrawerBinding;
import com.brimevia.launcher.databinding.ItemRecyclerviewDrawerBinding;
import com.brimevia.launcher.utils.FavouriteAppHelper;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import java.util.List;

/**
 * Grid of all apps: launcher apps by icon, or leanback apps by banner. The focused app's name is
 * shown above the grid, a click launches it, and F6 (MENU where the remote has no star button)
 * adds it to the favourite apps.
 */
public class DrawerFragment extends Fragment {

    /**
     * Columns per grid row: six for the icon grid, four for the banner grid.
     */
    private static final String TAG = "LauncherDrawer";
    private static final String ARG_IS_LEANBACK = "is_leanback";
    private static final int ICON_COLUMNS_COUNT = 6;
    private static final int BANNER_COLUMNS_COUNT = 4;

    /**
     * Null outside the view's lifetime; the holders test it before writing the focused app's name.
     */
    private FragmentDrawerBinding mBinding;
    private DrawerAdapter mAdapter;
    private FavouriteAppHelper mFavouriteAppHelper;
    private boolean mIsLeanback;
    /**
     * Read once in onCreate; when true, MENU also counts as the add-favourite key.
     */
    private boolean mIsStarButtonNotAvailable;
    /**
     * Adapter position of the last focused cell, starting at 0. It is a plain field that is not
     * saved in the state bundle, so a recreated fragment starts at 0 again.
     */
    private int mAppFocused;

    /**
     * onCreate reads the leanback flag from the arguments, so the fragment has to be built here;
     * without arguments getArguments() is null and onCreate throws.
     */
    public static DrawerFragment newInstance(boolean isLeanback) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_LEANBACK, isLeanback);
        DrawerFragment fragment = new DrawerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsLeanback = getArguments().getBoolean(ARG_IS_LEANBACK, false);
        mIsStarButtonNotAvailable = QueryPreferences.isStarButtonNotAvailable(getActivity());
        mFavouriteAppHelper = FavouriteAppHelper.get(getActivity());

        // Loaded only in onCreate, so apps installed while the fragment lives show up only once it
        // is created again.
        List<ResolveInfo> apps = mIsLeanback ? Utils.getAllLeanbackApps(getActivity())
                : Utils.getAllNonHiddenApps(getActivity());
        Log.i(TAG, "Showing " + apps.size() + (mIsLeanback ? " leanback" : "") + " apps");
        mAdapter = new DrawerAdapter(apps);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentDrawerBinding.inflate(inflater, container, false);

        // Dark drawer: dark background with light text, and the reverse for a light one.
        int backgroundColor;
        int textColor;
        if (QueryPreferences.isDrawerDark(getActivity())) {
            backgroundColor = ContextCompat.getColor(getActivity(), R.color.grey_800);
            textColor = ContextCompat.getColor(getActivity(), R.color.grey_300);
        } else {
            backgroundColor = ContextCompat.getColor(getActivity(), R.color.grey_300);
            textColor = ContextCompat.getColor(getActivity(), R.color.grey_800);
        }
        mBinding.drawerOuterBackground.setBackgroundColor(backgroundColor);
        mBinding.drawerAppNameTextview.setTextColor(textColor);

        RecyclerView recyclerView = mBinding.drawerRecyclerview;
        recyclerView.setHasFixedSize(true);
        // With leanback on, the grid has 4 columns of banners; otherwise it has 6 columns of
        // icons.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                mIsLeanback ? BANNER_COLUMNS_COUNT : ICON_COLUMNS_COUNT));
        // The grid itself takes no focus, so D-pad focus lands on its items.
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setAdapter(mAdapter);

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cells can still get focus callbacks after this, which is why they check mBinding for
        // null.
        mBinding = null;
        super.onDestroyView();
    }

    private void addFavouriteApp(String packageName) {
        // The helper's boolean tells whether the package was stored; the grid's mode is passed
        // along with it.
        if (mFavouriteAppHelper.addFavouriteApp(packageName, mIsLeanback)) {
            Log.i(TAG, "Added " + packageName + " to the favourite apps");
        } else {
            Log.i(TAG, packageName + " was not added: already a favourite or not launchable");
        }
    }

    /**
     * One grid cell, acting as its own click, key and focus listener. Holders are recycled, so
     * mActivity and mLabel are replaced on each bind.
     */
    private class DrawerHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnKeyListener, View.OnFocusChangeListener {

        private final ItemRecyclerviewDrawerBinding mItemBinding;
        private ResolveInfo mActivity;
        private CharSequence mLabel;
        /**
         * True only after a first key-down with repeat count 0; a held key sends repeat downs that
         * set it false again.
         */
        private boolean isShortPress;

        public DrawerHolder(ItemRecyclerviewDrawerBinding binding) {
            super(binding.getRoot());
            mItemBinding = binding;
            itemView.setFocusable(true);
            itemView.setOnClickListener(this);
            itemView.setOnKeyListener(this);
            itemView.setOnFocusChangeListener(this);
        }

        public void bindActivity(ResolveInfo activity) {
            mActivity = activity;

            final PackageManager pm = getActivity().getPackageManager();
            // With leanback the banner is asked for; getHighResIcon falls back to the icon.
            Drawable appIcon = Utils.getHighResIcon(getActivity(), mActivity.activityInfo, mIsLeanback);
            // Without a usable icon from the helper, the package manager's icon for the activity
            // is used instead.
            if (appIcon == null) {
                appIcon = mActivity.loadIcon(pm);
            }
            mItemBinding.itemAppIcon.setImageDrawable(appIcon);

            mLabel = mActivity.loadLabel(pm);
            mItemBinding.itemAppIcon.setContentDescription(mLabel);
            // A recycled cell can be rebound while it holds focus; this updates the name above the
            // grid to the new label instead of leaving the old one.
            if (itemView.hasFocus() && mBinding != null) {
                mBinding.drawerAppNameTextview.setText(mLabel);
            }
        }

        private boolean isAddFavouriteKey(int keyCode) {
            // && binds tighter than ||: F6 always matches, and MENU matches only when the star
            // button is not available.
            return keyCode == KeyEvent.KEYCODE_F6 ||
                    keyCode == KeyEvent.KEYCODE_MENU && mIsStarButtonNotAvailable;
        }

        @Override
        public void onClick(View v) {
            final String packageName = mActivity.activityInfo.packageName;
            if (mIsLeanback) {
                Utils.launchLeanbackApp(getActivity(), packageName);
            } else {
                Utils.launchApp(getActivity(), packageName);
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning false lets other keys, such as D-pad moves and the select key, take their
            // normal path.
            if (!isAddFavouriteKey(keyCode)) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Example: a tap gives DOWN with repeat 0 (true) and then UP, which adds the app
                // once. Holding the key gives DOWN repeat 0, then DOWN repeat 1 (false), and the
                // UP adds nothing.
                isShortPress = event.getRepeatCount() == 0;
            } else if (event.getAction() == KeyEvent.ACTION_UP && isShortPress) {
                isShortPress = false;
                addFavouriteApp(mActivity.activityInfo.packageName);
            }
            // Both the down and up events of the key are consumed, so MENU gets no default
            // handling here.
            return true;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mAppFocused = getAdapterPosition();
                if (mBinding != null) {
                    mBinding.drawerAppNameTextview.setText(mLabel);
                }
            }
            // Called on both focus gain and focus loss, so the cell scales up and back.
            Utils.zoomView(v, hasFocus);
        }
    }

    private class DrawerAdapter extends RecyclerView.Adapter<DrawerHolder> {

        private List<ResolveInfo> mActivities;

        public DrawerAdapter(List<ResolveInfo> activities) {
            mActivities = activities;
        }

        @Override
        public DrawerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ItemRecyclerviewDrawerBinding binding = ItemRecyclerviewDrawerBinding
                    .inflate(LayoutInflater.from(getActivity()), parent, false);
            return new DrawerHolder(binding);
        }

        @Override
        public void onBindViewHolder(DrawerHolder holder, int position) {
            holder.bindActivity(mActivities.get(position));
        }

        @Override
        public void onViewAttachedToWindow(DrawerHolder holder) {
            // The last focused app, the first one at the start, takes focus again when shown.
            if (holder.getAdapterPosition() == mAppFocused) {
                holder.itemView.requestFocus();
            }
        }

        @Override
        public int getItemCount() {
            return mActivities.size();
        }
    }
}
