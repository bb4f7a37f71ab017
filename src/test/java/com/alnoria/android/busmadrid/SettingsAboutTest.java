/*
 * Tests that settings chosen in the preference dialogs persist and reach the nearby map, and that
 * the about screen shows its texts in the asset font and offers a mail intent. fromDrawer opens a
 * screen from a drawer row. pick opens a preference's dialog and chooses an entry by its label.
 * The values are checked through MapSettings, then in the settings list again, and finally in the
 * map fragment's GoogleMap.
 */
package com.alnoria.android.busmadrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoria.android.busmadrid.model.NearestBusStop;
import com.alnoria.android.busmadrid.settings.MapSettings;
import com.alnoria.android.busmadrid.ui.activities.AboutActivity;
import com.alnoria.android.busmadrid.ui.activities.BusMadridMain;
import com.alnoria.android.busmadrid.ui.activities.PreferenceActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Settings of the maps and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    @Test
    public void chosenMapTypeAndRadiusPersistAndTheNearbyMapUsesThem() throws Exception {
        // The grant is made before launch so the nearby section can load stops without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BusMadridMain main = AppTestSupport.launch();
        Location sol = new Location(LocationManager.GPS_PROVIDER);
        sol.setLatitude(40.41737);
        sol.setLongitude(-3.7002);
        // The fix is set after launch but before the nearby section opens, so the section reads it
        // when it starts.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, sol);

        PreferenceActivity settings = fromDrawer(main, R.id.settings_drawer_item, PreferenceActivity.class);
        // Rows 0 and 1 of the preference list are map type and search radius; each entry is
        // matched by its exact label.
        pick(settings, 0, "Satélite");
        pick(settings, 1, "1000 metros");
        // The dialogs have already stored the choices; back only closes the screen.
        settings.onBackPressed();
        // 2 is GoogleMap.MAP_TYPE_SATELLITE.
        assertEquals(2, MapSettings.getMapType(main));
        assertEquals(1000, MapSettings.getSearchRadius(main));
        // Reopening settings shows the chosen labels as summaries, which proves the values
        // survived the screen being closed.
        assertEquals(List.of("Ajustes", "Tipo de mapa", "Satélite", "Radio de búsqueda", "1000 metros"),
                AppTestSupport.texts(fromDrawer(main, R.id.settings_drawer_item, PreferenceActivity.class)));

        Fragment nearby = AppTestSupport.openSection(main, R.id.near_stops_drawer_item);
        ListView stops = nearby.getView().findViewById(R.id.list);
        // The stops load asynchronously, so the test waits for at least one row.
        AppTestSupport.waitFor(() -> stops.getCount() > 0);
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < stops.getCount(); i++) {
            found.add(((NearestBusStop) stops.getItemAtPosition(i)).getNumber());
        }
        // 500 m, the default, reaches only stops 1 and 3
        assertEquals(List.of(1, 3, 13, 2, 7), found);
        GoogleMap[] map = new GoogleMap[1];
        nearby.getView().<MapView>findViewById(R.id.map).getMapAsync(ready -> map[0] = ready);
        AppTestSupport.settle();
        // The type is read from the map's private field by reflection; getDeclaredField throws,
        // and the test fails, if no such field exists.
        Field mapType = GoogleMap.class.getDeclaredField("mapType");
        mapType.setAccessible(true);
        assertEquals(2, mapType.getInt(map[0]));
    }

    @Test
    public void aboutShowsItsTextsInTheAssetFontAndMailsTheContact() {
        AboutActivity about = fromDrawer(AppTestSupport.launch(), R.id.about_drawer_item, AboutActivity.class);
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.header_developer, R.id.developer, R.id.header_version, R.id.version, R.id.header_notice, R.id.notice}) {
            TextView text = about.findViewById(id);
            texts.add(text.getText().toString());
            // The legacy typeface shadow records the asset path each typeface was built from, so
            // all six views must come from that font file.
            assertEquals("fonts/Roboto-Medium.ttf",
                    ((ShadowLegacyTypeface) Shadow.extract(text.getTypeface())).getFontDescription().getFamilyName());
        }
        assertEquals(List.of("Desarrollador", "Alnoria", "Versión", "2.3", "Aviso", about.getString(R.string.notice)), texts);

        about.findViewById(R.id.fab).performClick();
        // The button starts a chooser that wraps the send intent; getNextStartedActivity takes the
        // chooser off the queue.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Enviar correo con…", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // message/rfc822 restricts the send to mail handlers.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"contacto@alnoria.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bus Madrid: sugerencia", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Taps a drawer row that starts a screen; the drawer starts it once it has closed. */
    private static <T extends Activity> T fromDrawer(BusMadridMain main, int row, Class<T> screen) {
        main.findViewById(row).performClick();
        // Idling 300 ms runs the delayed start; without it, follow would find no started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return AppTestSupport.follow(main, screen);
    }

    /** Taps the preference at that row and, in its dialog, the entry. */
    private static void pick(PreferenceActivity settings, int row, String entry) {
        // The row is a child index of the RecyclerView, so it must be laid out; settle lets the
        // dialog appear.
        settings.<RecyclerView>findViewById(R.id.recycler_view).getChildAt(row).performClick();
        AppTestSupport.settle();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (entry.equals(entries.getItemAtPosition(i).toString())) {
                // Clicking an entry stores the choice and closes the dialog; the loop does not
                // stop, so every entry with that label is clicked.
                entries.performItemClick(entries.getChildAt(i), i, i);
            }
        }
        // Settling lets the dismissal and the saved value take effect before the next pick.
        AppTestSupport.settle();
    }
}
