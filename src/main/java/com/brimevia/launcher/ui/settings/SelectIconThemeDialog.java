/*
 * Lists icon theme zip files and unpacks the one the user taps into the icon theme folder. The
 * fragment builds its adapter from IconThemeHelper's zip list in onCreate and shows it as a
 * vertical list. On a tap it swaps the list for a progress bar while IconThemeHelper.UnzipTheme
 * runs in the background. If unzipping reports success, the result code becomes RESULT_OK, and on
 * close the fragment passes that code to its target fragment through onActivityResult with no
 * data.
 */
package com.brimevia.launcher.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.R;
import com.brimevia.launcher.utils.IconThemeHelper;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class SelectIconThemeDialog extends DialogPreference {

    private static final String TAG = "LauncherSelectIconTheme";

    public SelectIconThemeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The fragment's onBindDialogView looks up the progress bar and the list by id in this
        // layout.
        setDialogLayoutResource(R.layout.dialog_select_icon_theme);
    }

    public static class SelectIconThemePreferenceFragmentCompat extends PreferenceDialogFragmentCompat {

        private static final String ARG_KEY = "key";

        private RecyclerView mRecyclerView;

        private ProgressBar mProgressBar;

        private IconThemeAdapter mAdapter;

        /**
         * Set to RESULT_CANCELED in onCreate, so closing without a choice, or after a failed
         * unzip, reports a cancel.
         */
        private int mResultCode;

        public static SelectIconThemePreferenceFragmentCompat newInstance(Preference preference) {

            Bundle bundle = new Bundle();
            bundle.putString(ARG_KEY, preference.getKey());

            SelectIconThemePreferenceFragmentCompat fragment = new SelectIconThemePreferenceFragmentCompat();

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mAdapter = new IconThemeAdapter(IconThemeHelper.getIconThemeZipFiles());

            mResultCode = Activity.RESULT_CANCELED;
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
            mProgressBar = view.findViewById(R.id.select_icon_theme_progressbar);

            mRecyclerView = view.findViewById(R.id.select_icon_theme_recyclerview);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The list itself takes no focus, so focus goes to its items, where onBindViewHolder
            // places it on the first.
            mRecyclerView.setFocusable(false);
            mRecyclerView.setFocusableInTouchMode(false);
            mRecyclerView.setAdapter(mAdapter);
            super.onBindDialogView(view);
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {

            // Without a target fragment the result has nowhere to go and is dropped.
            if (getTargetFragment() == null) {
                return;
            }

            // Uses the request code the target was registered with, so the target can tell this
            // result apart from others.
            getTargetFragment().onActivityResult(getTargetRequestCode(), mResultCode, null);
        }

        private class IconThemeAdapter extends RecyclerView.Adapter<IconThemeHolder> {

            private List<File> mThemeFiles;

            public IconThemeAdapter(List<File> themeFiles) {
                mThemeFiles = themeFiles;
            }

            @NonNull
            @Override
            public IconThemeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_recyclerview_select_icon_theme, parent, false);
                return new IconThemeHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull IconThemeHolder holder, int position) {
                File themeFile = mThemeFiles.get(position);
                holder.bindThemeFile(themeFile);

                // Each bind sets focus: position 0 requests it and any other bound item clears it.
                if (position == 0) {
                    holder.itemView.requestFocus();
                } else {
                    holder.itemView.clearFocus();
                }
            }

            @Override
            public int getItemCount() {
                return mThemeFiles.size();
            }
        }

        private class IconThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView mThemeFileTextView;
            private File mThemeFile;

            public IconThemeHolder(View itemView) {
                super(itemView);

                mThemeFileTextView = itemView.findViewById(R.id.icon_theme_zip_file);

                itemView.setOnClickListener(this);
            }

            public void bindThemeFile(File themeFile) {
                mThemeFile = themeFile;
                // Shows only the last path segment. For example, a file at /themes/Dark.zip shows
                // as Dark.zip.
                mThemeFileTextView.setText(FilenameUtils.getName(mThemeFile.toString()));
            }

            @Override
            public void onClick(View v) {
                // Hiding the list during the unzip keeps a further tap from starting a second
                // unzip.
                mRecyclerView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);

                IconThemeHelper.UnzipTheme unzipTheme = new IconThemeHelper.UnzipTheme(new IconThemeHelper.AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        // The output is cast to boolean, so the task must report a Boolean. A
                        // false result leaves the code at RESULT_CANCELED.
                        boolean result = (boolean) output;
                        if (result) {
                            mResultCode = Activity.RESULT_OK;
                        }
                        // The dialog may have closed while the unzip ran.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    }
                });
                // The parameters, in order, are the zip to unpack and the destination folder.
                File[] params = {mThemeFile, IconThemeHelper.getIconThemePath(getActivity())};
                unzipTheme.execute(params);
            }
        }
    }

}
