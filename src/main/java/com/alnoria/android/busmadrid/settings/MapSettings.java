/*
 * Static helpers that read string-valued entries from the default SharedPreferences and parse them
 * to int. When a key is absent they fall back to the default string resources.
 */
package com.alnoria.android.busmadrid.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.alnoria.android.busmadrid.R;

/**
 * Lee los ajustes de los mapas que guarda SettingsFragment, con los mismos valores por defecto
 * que res/xml/preferences.xml.
 */
public class MapSettings {

    /**
     * Tipo de mapa de GoogleMap: 1 normal, 2 satelite, 3 relieve, 4 hibrido.
     */
    public static int getMapType(Context context) {
        // A stored value that is not a decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(getPreferences(context).getString("map_type",
                context.getString(R.string.pref_map_type_default)));
    }

    /**
     * Radio de busqueda de paradas cercanas, en metros.
     */
    public static int getSearchRadius(Context context) {
        return Integer.parseInt(getPreferences(context).getString("search_radius",
                context.getString(R.string.pref_search_radius_default)));
    }

    private static SharedPreferences getPreferences(Context context) {
        // The default preferences file, the one that PreferenceManager-based settings screens
        // write to.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
