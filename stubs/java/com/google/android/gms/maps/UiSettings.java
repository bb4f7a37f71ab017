// Stand-in for Google Play services' UiSettings (maps): switches for the map's own controls. The
// stand-in map draws no controls, so the switches are only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean a;
    private boolean b;
    private boolean c;

    UiSettings() {
    }

    public void a(boolean enabled) {
        a = enabled;
    }

    public void b(boolean enabled) {
        b = enabled;
    }

    public void c(boolean enabled) {
        c = enabled;
    }
}
