package com.brimevia.launcher.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brimevia.launcher.R;
import com.brimevia.launcher.utils.Utils;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Loops a fade animation while the preinstall marker exists, then plays the finish fade and opens
 * the launcher.
 */
public class UpdateInProgressFragment extends Fragment {

    private static final String TAG = "UpdateInProgress";
    private static final String UPDATE_MARKER = "/data/.installing_apps";
    private static final String PREBUILT_PATH = "/system/vendor/prebuilt";
    /**
     * Static so that isPreInstallRunning reports false after the finish even if the marker file
     * still exists. It is reset each time a check starts.
     */
    private static boolean sFinished;
    private ObjectAnimator mFinishAnimator;
    private AnimatorSet mProgressFadeInSet;
    private CheckUpdate mCheckUpdate;
    private boolean mIsRunning;

    public static UpdateInProgressFragment newInstance() {
        return new UpdateInProgressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_update_in_progress, container, false);

        final TextView partOne = v.findViewById(R.id.update_progress_part_1);
        final TextView partTwo = v.findViewById(R.id.update_progress_part_2);
        final TextView updateFinish = v.findViewById(R.id.update_progress_finish);

        // Progress animation
        final ObjectAnimator partOneFadeInAnimator = fadeAnimator(partOne, true);
        final ObjectAnimator partOneFadeOutAnimator = fadeAnimator(partOne, false);
        final ObjectAnimator partTwoFadeInAnimator = fadeAnimator(partTwo, true);
        final ObjectAnimator partTwoFadeOutAnimator = fadeAnimator(partTwo, false);
        // The loop decision is made only at the end of each cycle, so the finish waits for the
        // current cycle to complete.
        partTwoFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mIsRunning) {
                    // if the update is still running we do not show the finish animation
                    // Posted: the set still runs while its last child ends, and start() on a
                    // running set does nothing.
                    partOne.post(() -> mProgressFadeInSet.start());
                } else {
                    mFinishAnimator.start();
                }
            }
        });
        // Finish animation
        mFinishAnimator = fadeAnimator(updateFinish, true);
        mFinishAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "Update finished, going to the launcher");
                // Set before starting the launcher so that isPreInstallRunning already returns
                // false there.
                sFinished = true;
                startActivity(LauncherActivity.newIntent(getActivity()));
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // try to auto-start specific apps
                Utils.autoStartApplication(getActivity());
            }
        });

        // Group progress fade out animation in one Set
        final AnimatorSet progressFadeOutSet = new AnimatorSet();
        progressFadeOutSet.playTogether(partOneFadeOutAnimator, partTwoFadeOutAnimator);
        // We'll reuse this animation Set to go in loop
        mProgressFadeInSet = new AnimatorSet();
        mProgressFadeInSet.playSequentially(partOneFadeInAnimator, partTwoFadeInAnimator, progressFadeOutSet);
        mProgressFadeInSet.start();
        // We add a start delay at the Set level since we need to reuse it
        mProgressFadeInSet.setStartDelay(1000);

        // Start checking for the update marker once the UI is ready
        mCheckUpdate = new CheckUpdate();
        mCheckUpdate.execute();

        return v;
    }

    @Override
    public void onDestroyView() {
        if (mCheckUpdate != null && mCheckUpdate.getStatus() == AsyncTask.Status.RUNNING)
            mCheckUpdate.cancel(true);
        // The loop and the finish end with the view: neither starts again nor opens the launcher.
        mIsRunning = false;
        mFinishAnimator.removeAllListeners();
        mProgressFadeInSet.cancel();
        mFinishAnimator.cancel();
        super.onDestroyView();
    }

    private ObjectAnimator fadeAnimator(final View v, boolean fadeIn) {
        return ObjectAnimator.ofFloat(v, "alpha", fadeIn ? 0f : 1f, fadeIn ? 1f : 0f).setDuration(2000);
    }

    /**
     * True only while the marker exists and no finish has been recorded since the last check
     * started.
     */
    public static boolean isPreInstallRunning() {
        return (new File(UPDATE_MARKER).exists()) && (!sFinished);
    }

    private class CheckUpdate extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mIsRunning = true;
            sFinished = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // get the number of prebuilt app to install
            final Collection<File> files = FileUtils.listFiles(new File(PREBUILT_PATH), new WildcardFileFilter("*.apk"), null);
            final int timeout;
            if (!files.isEmpty()) {
                // For example, 4 APKs give 180 one-second checks, the same as the fallback.
                timeout = files.size() * 45; // timeout is 45 sec. per app
            } else {
                timeout = 180; // fallback timeout is 3min.
            }
            Log.i(TAG, "Found " + files.size() + " APKs to install, using " + timeout + " as timeout");
            for (int i = 0; i < timeout; i++) {
                try {
                    // cancel(true) interrupts this sleep, which ends the loop.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // The task has been canceled
                    break;
                }
                if (!isPreInstallRunning()) {
                    Log.v(TAG, "Installation finished");
                    return null;
                }
            }
            Log.v(TAG, "Installation timed out");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A cancelled task skips this method; onDestroyView, which cancels it, clears
            // mIsRunning itself.
            mIsRunning = false;
        }
    }

}
