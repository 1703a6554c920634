/*
 * Defines a dialog preference for picking the weather location by searching place names. Its
 * dialog fragment sends each submitted query through YahooWeatherFetcher, turns the returned
 * places into WeatherWoeid rows in a list, and switches between a progress bar, a no-result text
 * and the list. Tapping a row stores the city name and woeid in QueryPreferences, reports
 * RESULT_OK to the target fragment through onActivityResult, and dismisses the dialog. The target
 * is set by whichever fragment opens the dialog, so the result only arrives when one is set.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.R;
import com.brimevia.launcher.model.WeatherWoeid;
import com.brimevia.launcher.model.YahooWeatherForecast;
import com.brimevia.launcher.model.YahooWeatherSearchWoeid;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.YahooWeatherFetcher;

import java.util.ArrayList;
import java.util.List;

public class WeatherSearchWoeidDialog extends DialogPreference {

    private static final String TAG = "WeatherSearchWoeid";

    public WeatherSearchWoeidDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dialog body comes from this layout; the fragment below looks up its search view,
        // progress bar, no-result text and list by id.
        setDialogLayoutResource(R.layout.dialog_weather_search_woeid);
    }

    public static class WeatherSearchWoeidPreferenceFragmentCompat extends PreferenceDialogFragmentCompat {

        private static final String ARG_KEY = "key";

        private SearchView mSearchView;
        private ProgressBar mProgressBar;
        private TextView mNoResult;
        private RecyclerView mRecyclerView;

        public static WeatherSearchWoeidPreferenceFragmentCompat newInstance(Preference preference) {
            final Bundle args = new Bundle();
            // The preference key travels in the arguments under the name that the dialog fragment
            // base class reads to find its preference.
            args.putString(ARG_KEY, preference.getKey());
            final WeatherSearchWoeidPreferenceFragmentCompat fragment =
                    new WeatherSearchWoeidPreferenceFragmentCompat();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            // With null text the AlertDialog shows no title and no buttons, so the dialog ends
            // only when a result row is tapped or the dialog is dismissed.
            builder.setTitle(null);
            builder.setPositiveButton(null, null);
            builder.setNegativeButton(null, null);
            super.onPrepareDialogBuilder(builder);
        }

        @Override
        protected void onBindDialogView(View view) {
            mSearchView = view.findViewById(R.id.weather_search_woeid);
            // The listener is attached before the progress bar, text and list fields are assigned
            // below; it only reads those fields on submit, after this method has finished.
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Each submit shows only the progress bar and starts a new fetcher; its
                    // observer decides what replaces the bar.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mNoResult.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);

                    final YahooWeatherFetcher fetcher = new YahooWeatherFetcher(getActivity());
                    fetcher.setResponseObserver(new YahooWeatherFetcher.ResponseObserver() {

                        // A woeid search is not expected to return a forecast, so this callback
                        // does nothing.
                        @Override
                        public void onSuccess(YahooWeatherForecast yahooWeatherForecast) {
                        }

                        @Override
                        public void onSuccess(YahooWeatherSearchWoeid yahooWeatherSearchWoeid) {

                            // The list shows only when the answer holds places; an answer
                            // without them (no query, results or places) shows the no-result
                            // text instead.
                            mProgressBar.setVisibility(View.GONE);

                            final YahooWeatherSearchWoeid.Query query = yahooWeatherSearchWoeid.getQuery();
                            final YahooWeatherSearchWoeid.Results results = query == null ? null : query.getResults();
                            final List<YahooWeatherSearchWoeid.Place> places = results == null ? null : results.getPlace();
                            if (places == null || places.isEmpty()) {
                                mNoResult.setVisibility(View.VISIBLE);
                                return;
                            }
                            mRecyclerView.setVisibility(View.VISIBLE);
                            List<WeatherWoeid> woeids = new ArrayList<>();
                            // Each place becomes one row. Country and region stay null when the
                            // answer leaves them out, and bindWoeid then skips them.
                            for (YahooWeatherSearchWoeid.Place place : places) {
                                WeatherWoeid woeid = new WeatherWoeid();
                                woeid.setWoeid(place.getWoeid());
                                woeid.setCity(place.getName());
                                YahooWeatherSearchWoeid.Country country = place.getCountry();
                                if (country != null) {
                                    woeid.setCountry(country.getContent());
                                }
                                YahooWeatherSearchWoeid.Admin1 admin1 = place.getAdmin1();
                                if (admin1 != null) {
                                    woeid.setRegion(admin1.getContent());
                                }
                                woeids.add(woeid);
                            }
                            // Each successful search replaces the previous list with a new
                            // adapter.
                            WoeidsAdapter adapter = new WoeidsAdapter(woeids);
                            mRecyclerView.setAdapter(adapter);
                        }

                        @Override
                        public void onError() {
                            // To the user, a failed request looks the same as an empty answer.
                            mProgressBar.setVisibility(View.GONE);
                            mNoResult.setVisibility(View.VISIBLE);
                        }
                    });
                    fetcher.getWoeid(query);
                    // Returning true marks the submit as handled, so SearchView takes no default
                    // action.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone never starts a search; only a submit does.
                    return false;
                }
            });

            mProgressBar = view.findViewById(R.id.weather_search_woeid_progressbar);
            mNoResult = view.findViewById(R.id.weather_search_woeid_no_result);
            mRecyclerView = view.findViewById(R.id.weather_search_woeid_recyclerview);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            super.onBindDialogView(view);
        }

        /**
         * Closing does nothing, because the row click handler saves and reports the choice; a
         * dismiss without a tap leaves the stored city unchanged and sends no result.
         */
        @Override
        public void onDialogClosed(boolean positiveResult) {
        }

        /**
         * Calls the target's onActivityResult directly with the request code it was given and a
         * null intent; without a target, nothing is reported.
         */
        private void sendResult(int resultCode) {
            if (getTargetFragment() == null) {
                return;
            }

            getTargetFragment()
                    .onActivityResult(getTargetRequestCode(), resultCode, null);
        }

        private class WoeidsAdapter extends RecyclerView.Adapter<WoeidsHolder> {

            private List<WeatherWoeid> mWoeids;

            public WoeidsAdapter(List<WeatherWoeid> woeids) {
                mWoeids = woeids;
            }

            @Override
            public WoeidsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.item_recyclerview_search_woeid, parent, false);
                return new WoeidsHolder(view);
            }

            @Override
            public void onBindViewHolder(WoeidsHolder holder, int position) {
                WeatherWoeid woeid = mWoeids.get(position);
                holder.bindWoeid(woeid);
                // The first row takes focus when bound and every other row gives it up, so focus
                // starts on the top result.
                if (position == 0)
                    holder.itemView.requestFocus();
                else
                    holder.itemView.clearFocus();
            }

            @Override
            public int getItemCount() {
                return mWoeids.size();
            }
        }

        private class WoeidsHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private TextView mCity;
            private WeatherWoeid mWoeid;

            public WoeidsHolder(View itemView) {
                super(itemView);
                mCity = itemView.findViewById(R.id.item_woeid_city);
                itemView.setOnClickListener(this);
            }

            private void bindWoeid(WeatherWoeid woeid) {
                mWoeid = woeid;
                // For example, city Porto, region Porto and country Portugal give "Porto (Porto) -
                // Portugal". A missing region or country is left out.
                String city = mWoeid.getCity()
                        + (mWoeid.getRegion() != null ? " (" + mWoeid.getRegion() + ")" : "")
                        + (mWoeid.getCountry() != null ? " - " + mWoeid.getCountry() : "");
                mCity.setText(city);
            }

            @Override
            public void onClick(View v) {
                // The city and woeid are stored before sendResult because the target reads the
                // city back for its summary when it gets RESULT_OK. Only the place name is saved
                // as the city, not the region or country shown in the row.
                QueryPreferences.setWeatherCity(getActivity(), mWoeid.getCity());
                QueryPreferences.setWeatherWoeid(getActivity(), mWoeid.getWoeid());
                sendResult(Activity.RESULT_OK);
                getDialog().dismiss();
            }
        }
    }
}
