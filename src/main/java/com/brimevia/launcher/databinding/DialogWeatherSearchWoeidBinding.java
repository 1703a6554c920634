/*
 * Binds the dialog_weather_search_woeid layout: a RelativeLayout root holding an AndroidX
 * SearchView, a no-result text view, a progress bar and a result RecyclerView. inflate creates the
 * tree and passes it to bind, which looks these four up by ID in that order. bind returns a
 * binding only when all four are present, and otherwise throws with the resource name of the first
 * missing view.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class DialogWeatherSearchWoeidBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Typed as the AndroidX SearchView, so the layout must use that class for this ID. Otherwise
     * the assignment from findChildViewById in bind throws ClassCastException.
     */
    @NonNull
    public final SearchView weatherSearchWoeid;

    @NonNull
    public final TextView weatherSearchWoeidNoResult;

    @NonNull
    public final ProgressBar weatherSearchWoeidProgressbar;

    @NonNull
    public final RecyclerView weatherSearchWoeidRecyclerview;

    private DialogWeatherSearchWoeidBinding(@NonNull RelativeLayout rootView,
            @NonNull SearchView weatherSearchWoeid,
            @NonNull TextView weatherSearchWoeidNoResult,
            @NonNull ProgressBar weatherSearchWoeidProgressbar,
            @NonNull RecyclerView weatherSearchWoeidRecyclerview) {
        this.rootView = rootView;
        this.weatherSearchWoeid = weatherSearchWoeid;
        this.weatherSearchWoeidNoResult = weatherSearchWoeidNoResult;
        this.weatherSearchWoeidProgressbar = weatherSearchWoeidProgressbar;
        this.weatherSearchWoeidRecyclerview = weatherSearchWoeidRecyclerview;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogWeatherSearchWoeidBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogWeatherSearchWoeidBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches. A true attachToParent adds the view to the parent afterwards,
        // which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_weather_search_woeid, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogWeatherSearchWoeidBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to report its resource ID.
        int id;
        // Example: if only the progress bar is missing, the search view and no-result text pass,
        // id becomes weather_search_woeid_progressbar at the break, and the RecyclerView is never
        // looked up.
        missingId: {
            id = R.id.weather_search_woeid;
            SearchView weatherSearchWoeid = ViewBindings.findChildViewById(rootView, id);
            if (weatherSearchWoeid == null) {
                break missingId;
            }

            id = R.id.weather_search_woeid_no_result;
            TextView weatherSearchWoeidNoResult = ViewBindings.findChildViewById(rootView, id);
            if (weatherSearchWoeidNoResult == null) {
                break missingId;
            }

            id = R.id.weather_search_woeid_progressbar;
            ProgressBar weatherSearchWoeidProgressbar = ViewBindings.findChildViewById(rootView, id);
            if (weatherSearchWoeidProgressbar == null) {
                break missingId;
            }

            id = R.id.weather_search_woeid_recyclerview;
            RecyclerView weatherSearchWoeidRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (weatherSearchWoeidRecyclerview == null) {
                break missingId;
            }

            // Reached only when all four lookups succeeded. The unchecked cast requires a
            // RelativeLayout root.
            return new DialogWeatherSearchWoeidBinding((RelativeLayout) rootView, weatherSearchWoeid,
                    weatherSearchWoeidNoResult, weatherSearchWoeidProgressbar,
                    weatherSearchWoeidRecyclerview);
        }
        // id is the resource from the failed step, so the message names exactly that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
