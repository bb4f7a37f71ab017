/*
 * Hosts the app's settings screen: it installs the toolbar as action bar, puts a SettingsFragment
 * into the content frame and makes the home button act as back.
 */
package com.alnoria.android.busmadrid.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.ui.fragments.SettingsFragment;

public class PreferenceActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_layout);
        initToolbar();

        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace runs on every onCreate, so after the activity is recreated a new fragment takes
        // the frame.
        ft.replace(R.id.content_frame, new SettingsFragment());
        ft.commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_settings);
        getSupportActionBar().setElevation(0);
    }

    /**
     * Finds the toolbar once and installs it; it returns null if the layout has none.
     */
    protected Toolbar initToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts like back and closes this screen.
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
