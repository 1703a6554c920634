package com.brimevia.launcher.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.brimevia.launcher.R;

/**
 * Hosts SettingsFragment below the toolbar that the fragment takes as its action bar.
 */
public class SettingsActivity extends AppCompatActivity {

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The up arrow is shown here; SettingsFragment sets the same toolbar again, keeps the
        // arrow, and handles its click as back.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.settings_container) == null) {
            fm.beginTransaction()
                    .add(R.id.settings_container, SettingsFragment.newInstance())
                    .commit();
        }
    }
}
