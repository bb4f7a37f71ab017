// Stand-in for Google Play services' MapsInitializer (maps). The stand-in map has no engine to
// start, so there is nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
