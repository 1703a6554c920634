/*
 * Lets the user pick a launcher background from a grid of palette colors or from a grid of three
 * image actions: restore the stock image, crop a local picture, or use the Bing photo of the day.
 * The preference only supplies the layout. The nested fragment builds both adapters in onCreate,
 * attaches them to two six-column grids in onBindDialogView, and remembers which cell last had
 * focus in each grid. Each choice writes its own QueryPreferences flags and dismisses the dialog
 * when it completes, so nothing is saved on close. The local-image path passes through
 * onActivityResult twice, first for the pick and then for the crop.
 */
package com.brimevia.launcher.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soundcloud.android.crop.Crop;
import com.brimevia.launcher.R;
import com.brimevia.launcher.services.BingPhotoOfTheDayService;
import com.brimevia.launcher.utils.InitializeBackground;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LauncherBackgroundDialog extends DialogPreference {

    private static final String TAG = "LauncherBackgroundColor";

    public LauncherBackgroundDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The fragment's onBindDialogView looks up both grids by id in this layout.
        setDialogLayoutResource(R.layout.dialog_launcher_background);
    }

    public static class LauncherBackgroundPreferenceFragment extends PreferenceDialogFragmentCompat {

        private static final String ARG_KEY = "key";

        /**
         * Ids of the image actions. onActionClicked switches on them and getActions gives each one
         * its icon, so a new action needs an entry in both places.
         */
        private static final int ACTION_STOCK_IMAGE = 0;
        private static final int ACTION_LOCAL_IMAGE = 1;
        private static final int ACTION_BING_PHOTO_OF_THE_DAY = 2;

        private RecyclerView mColorsRecyclerView;
        private RecyclerView mImagesRecyclerView;

        private BackgroundColorsAdapter mColorsAdapter;
        private BackgroundImagesAdapter mImagesAdapter;

        /**
         * Adapter positions of the cell that last gained focus in each grid. The holders' focus
         * listeners set them, and they are read when a grid itself gains focus. Both start at 0.
         */
        private int mFocusedColor;
        private int mFocusedImage;

        /**
         * The preference key goes into the arguments, so a recreated fragment gets the same key
         * back.
         */
        public static LauncherBackgroundPreferenceFragment newInstance(Preference preference) {

            Bundle bundle = new Bundle();
            bundle.putString(ARG_KEY, preference.getKey());

            LauncherBackgroundPreferenceFragment fragment = new LauncherBackgroundPreferenceFragment();

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads the palette resource array, and any entry that is not a color resolves to
            // white. recycle releases the TypedArray, so it must come after the loop, because the
            // array can't be read once recycled.
            TypedArray colorPaletteArray = getActivity().getResources().obtainTypedArray(R.array.background_color_palette);
            int[] colors = new int[colorPaletteArray.length()];
            for (int i = 0; i < colorPaletteArray.length(); i++){
                colors[i] = colorPaletteArray.getColor(i, Color.WHITE);
            }
            colorPaletteArray.recycle();
            mColorsAdapter = new BackgroundColorsAdapter(colors);
            // The adapters are built before the view exists, so onBindDialogView only has to
            // attach them.
            mImagesAdapter = new BackgroundImagesAdapter(getActions());
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            // Clearing the title and both buttons leaves only the custom layout, so a choice is
            // made by tapping a cell.
            builder.setTitle(null);
            builder.setPositiveButton(null,null);
            builder.setNegativeButton(null,null);
            super.onPrepareDialogBuilder(builder);
        }

        @Override
        protected void onBindDialogView(View view) {
            mColorsRecyclerView = view.findViewById(R.id.launcher_background_color_recyclerview);
            mColorsRecyclerView.setHasFixedSize(true);
            // Six columns per row. A palette of 14 colors, for example, fills two rows of 6 and a
            // third row of 2.
            mColorsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
            mColorsRecyclerView.setAdapter(mColorsAdapter);
            // When the grid itself gains focus, the runnable is posted to the window's handler so
            // it runs after the current focus change and then hands focus to the last focused
            // cell. findViewByPosition returns null if that cell is not laid out, and focus then
            // stays on the grid.
            mColorsRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(@NonNull View v, boolean hasFocus) {
                    if (hasFocus) {
                        getActivity().getWindow().getDecorView().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                View v = mColorsRecyclerView.getLayoutManager().findViewByPosition(mFocusedColor);
                                if (v != null) {
                                    v.requestFocus();
                                }
                            }
                        });
                    }
                }
            });

            mImagesRecyclerView = view.findViewById(R.id.launcher_background_image_recyclerview);
            mImagesRecyclerView.setHasFixedSize(true);
            mImagesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
            mImagesRecyclerView.setAdapter(mImagesAdapter);
            // Same focus hand-off as the color grid, using mFocusedImage.
            mImagesRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(@NonNull View v, boolean hasFocus) {
                    if (hasFocus) {
                        getActivity().getWindow().getDecorView().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                View v = mImagesRecyclerView.getLayoutManager().findViewByPosition(mFocusedImage);
                                if (v != null) {
                                    v.requestFocus();
                                }
                            }
                        });
                    }
                }
            });

            super.onBindDialogView(view);
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // First step of the local-image flow. The picked image is cropped into the custom
            // background file at a 16:9 aspect and scaled to at most 1920 by 1080, and the result
            // returns here under REQUEST_CROP. A cancelled pick does nothing.
            if (requestCode == Crop.REQUEST_PICK) {
                if (resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "Starting image crop");
                    Uri destination = Uri.fromFile(Utils.getCustomBackground(getActivity()));
                    Crop.of(data.getData(), destination).withAspect(16, 9).withMaxSize(1920, 1080).start(getActivity(), this);
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                if (resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "Image cropped and saved successfully");

                    // Second step: the cropped file is in place. The flags are set to this
                    // combination, with the color reset to white, before the dialog is dismissed.
                    QueryPreferences.setUsingBackgroundImage(getActivity(), false);
                    QueryPreferences.setUseBingPhoto(getActivity(), false);
                    QueryPreferences.setLauncherBackgroundColor(getActivity(), Color.WHITE);
                    QueryPreferences.setLauncherBackgroundChanged(getActivity(), true);
                    QueryPreferences.setUsingDefaultBackgroundImage(getActivity(), true);

                    getDialog().dismiss();
                } else if (data != null) {
                    Toast.makeText(getActivity(), Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        private List<Action> getActions() {

            // The list order fixes the grid order: stock image, local image, Bing photo.
            List<Action> actions = new ArrayList<>();

            actions.add(Action.newAction(ACTION_STOCK_IMAGE, R.mipmap.ic_launcher));

            actions.add(Action.newAction(ACTION_LOCAL_IMAGE, R.drawable.ic_local_background));

            actions.add(Action.newAction(ACTION_BING_PHOTO_OF_THE_DAY, R.drawable.ic_bing));

            return actions;
        }

        /**
         * Pairs an action id with the icon drawn in its cell.
         */
        private static class Action {
            private int mId;
            private int mResId;

            private static Action newAction(int id, int resId) {
                Action action = new Action();
                action.setId(id);
                action.setResId(resId);
                return action;
            }

            public int getId() {
                return mId;
            }

            public void setId(int id) {
                mId = id;
            }

            public int getResId() {
                return mResId;
            }

            public void setResId(int resId) {
                mResId = resId;
            }
        }

        private class BackgroundColorsAdapter extends RecyclerView.Adapter<BackgroundColorsHolder> {

            private int[] mColors;
            /**
             * The saved background color, read once when the adapter is built. bindColor marks
             * each cell whose color equals it.
             */
            private int mCurrentBackground;
            /**
             * Lets position 0 take focus only on its first bind, so later rebinds during scrolling
             * do not pull focus back to the first cell.
             */
            private boolean mNeedFocus;

            public BackgroundColorsAdapter(int[] colors) {
                mColors = colors;
                mCurrentBackground = QueryPreferences.getLauncherBackgroundColor(getActivity());
                mNeedFocus = true;
            }

            @NonNull
            @Override
            public BackgroundColorsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_recyclerview_launcher_background_color, parent, false);
                return new BackgroundColorsHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull BackgroundColorsHolder holder, int position) {
                int color = mColors[position];
                holder.bindColor(color);
                // Example: the first time cell 0 is bound it requests focus and clears the flag,
                // and when cell 0 is bound again the condition is false.
                if (mNeedFocus && (position == 0)) {
                    mNeedFocus = false;
                    holder.itemView.requestFocus();
                }
            }

            @Override
            public int getItemCount() {
                return mColors.length;
            }

            public int getCurrentBackground() {
                return mCurrentBackground;
            }
        }

        private class BackgroundImagesAdapter extends RecyclerView.Adapter<BackgroundImagesHolder> {

            private List<Action> mActions;

            public BackgroundImagesAdapter(List<Action> actions) {
                mActions = actions;
            }

            @NonNull
            @Override
            public BackgroundImagesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_recyclerview_launcher_background_image, parent, false);
                return new BackgroundImagesHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull BackgroundImagesHolder holder, int position) {
                Action action = mActions.get(position);
                holder.bindAction(action);
            }

            @Override
            public int getItemCount() {
                return mActions.size();
            }
        }

        private class BackgroundColorsHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

            private ImageView mColorRoundShape;
            private ImageView mColorSelected;
            private int mColor;

            public BackgroundColorsHolder(View itemView) {
                super(itemView);

                mColorRoundShape = itemView.findViewById(R.id.item_launcher_background_color);
                mColorSelected = itemView.findViewById(R.id.item_launcher_background_color_selected);

                itemView.setOnClickListener(this);
                itemView.setOnFocusChangeListener(this);
            }

            private void bindColor(int color) {
                mColor = color;
                // The cell's drawable must be a GradientDrawable, which is tinted in place to this
                // color.
                GradientDrawable shape = (GradientDrawable) mColorRoundShape.getDrawable();
                shape.setColor(mColor);

                // If the palette holds the saved color twice, both cells show the selected mark.
                mColorSelected.setVisibility((mColor == mColorsAdapter.getCurrentBackground()) ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onClick(View v) {
                // Choosing a color turns off the background image, Bing photo and default image
                // flags, and sets the changed flag.
                QueryPreferences.setLauncherBackgroundColor(getActivity(), mColor);
                QueryPreferences.setUsingBackgroundImage(getActivity(), false);
                QueryPreferences.setUseBingPhoto(getActivity(), false);
                QueryPreferences.setLauncherBackgroundChanged(getActivity(), true);
                QueryPreferences.setUsingDefaultBackgroundImage(getActivity(), false);
                getDialog().dismiss();
            }

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // getAdapterPosition returns -1 while a layout is pending. findViewByPosition
                    // then finds no view and the focus hand-off does nothing.
                    mFocusedColor = getAdapterPosition();
                }
            }
        }

        private class BackgroundImagesHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

            private Action mAction;
            private ImageView mShapeIv;
            private ImageView mIconIv;
            private int mBackgroundColor;

            public BackgroundImagesHolder(View itemView) {
                super(itemView);

                mShapeIv = itemView.findViewById(R.id.item_launcher_background_image_color);
                mIconIv = itemView.findViewById(R.id.item_launcher_background_image_icon);
                // Every image cell uses the same default background color behind its icon.
                mBackgroundColor = ContextCompat.getColor(getActivity(), R.color.default_background_color);
                itemView.setOnClickListener(this);
                itemView.setOnFocusChangeListener(this);
            }

            private void bindAction(Action action) {
                mAction = action;

                GradientDrawable shape = (GradientDrawable) mShapeIv.getDrawable();
                shape.setColor(mBackgroundColor);

                mIconIv.setImageResource(mAction.getResId());

            }

            @Override
            public void onClick(View view) {
                onActionClicked(mAction);
            }

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mFocusedImage = getAdapterPosition();
                }
            }
        }

        /**
         * Any id outside the three cases is ignored and the dialog stays open.
         */
        private void onActionClicked(Action action) {

            switch (action.getId()) {
                // Restores the stock background asynchronously. The toast, the changed flag and
                // the dismissal all wait for onFinish.
                case ACTION_STOCK_IMAGE:
                    Log.i(TAG, "Restoring default background");
                    InitializeBackground initializeBackground = new InitializeBackground(getActivity(), new InitializeBackground.Response() {
                        @Override
                        public void onFinish() {
                            Toast.makeText(getActivity(), R.string.background_restore_default_toast, Toast.LENGTH_SHORT).show();
                            QueryPreferences.setLauncherBackgroundChanged(getActivity(), true);
                            getDialog().dismiss();
                        }
                    });
                    initializeBackground.execute();
                    break;
                case ACTION_LOCAL_IMAGE:
                    Log.i(TAG, "Starting image picker");
                    // Passing this fragment routes the picker's result to this fragment's
                    // onActivityResult.
                    Crop.pickImage(getActivity(), this);
                    break;
                case ACTION_BING_PHOTO_OF_THE_DAY:
                    Log.i(TAG, "Starting Bing Photo of the Day service");
                    // Only the Bing flag is set here. The service is started with the true flag,
                    // and the dialog closes at once without waiting for the service.
                    QueryPreferences.setUseBingPhoto(getActivity(), true);
                    getActivity().startService(BingPhotoOfTheDayService.newIntent(getActivity(), true));
                    Toast.makeText(getActivity(), R.string.using_bing_photo_of_the_day, Toast.LENGTH_SHORT).show();
                    getDialog().dismiss();
                    break;
            }
        }
    }
}
