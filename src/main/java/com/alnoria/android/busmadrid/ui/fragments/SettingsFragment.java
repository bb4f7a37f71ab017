/*
 * Shows the settings screen built from the preferences XML resource, which
 * PreferenceFragmentCompat inflates when it is created.
 */
package com.alnoria.android.busmadrid.ui.fragments;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.alnoria.android.busmadrid.R;

/**
 * Ajustes: tipo de mapa y radio de busqueda. Se guardan en las preferencias por defecto, que lee
 * MapSettings.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }
}
