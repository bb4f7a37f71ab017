/*
 * Robolectric tests that drive the nearby-stops section and a line's route map against the sample
 * catalogue. The device position comes from the last known GPS fix set on the shadowed location
 * manager, and the search radius comes from a string preference. Both must be set before a screen
 * opens or refreshes, because they are read only at that point. Markers are found among the map's
 * child views by their Marker tag. The route test serves bus positions from a temporary folder
 * through a local HTTP server, which is started before launch and stopped in a finally block.
 */
package com.alnoria.android.busmadrid;

import static com.alnoria.android.busmadrid.AppTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alnoria.android.busmadrid.ui.activities.*;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.*;

/** The nearby-stops map (drawer row 2) and a line's route map, on the sample catalogue. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * JUnit deletes this folder after each test; the route test writes the server's responses into
     * it.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void nearbyStopsListMarkersInfoWindowAndRefresh() {
        // The grant must come before launch so that the section's first load can read the location
        // without asking for permission.
        grantLocation();
        locate(40.4197, -3.6995); // between Alcalá - Gran Vía (3) and Sol (1); Cibeles 555 m away
        BusMadridMain main = launch();
        Fragment near = openSection(main, R.id.near_stops_drawer_item);
        assertShown(main, "3", "Alcalá - Gran Vía", "190m", "1", "Sol - Sevilla", "265m");
        assertFalse(texts(main).contains("Cibeles"));
        MapView map = main.findViewById(R.id.map);
        // Only the two stops within the radius get markers, so the marker count matches the two
        // listed rows.
        assertEquals(2, views(map, true).size());

        // The latitude must equal the marker's position exactly; 40.41885 selects stop 3's marker.
        markerAt(map, 40.41885).performClick();
        assertShown(main, "3", "Alcalá - Gran Vía", "2  5");
        // The info window is the only child view without a Marker tag, so it sits at index 0 of
        // the non-marker views.
        views(map, false).get(0).performClick(); // the info window
        Instrumentation behind = InstrumentationRegistry.getInstrumentation();
        // Main is paused and stopped by hand, as the platform would do when the stop screen covers
        // it.
        behind.callActivityOnPause(main);
        behind.callActivityOnStop(main);
        assertShown(follow(main, BusLinesEstimatedTimeActivity.class), "Alcalá - Gran Vía");
        // Main is brought back to resumed before the next refresh, so the fragment refreshes as a
        // foreground screen.
        behind.callActivityOnRestart(main);
        behind.callActivityOnStart(main);
        behind.callActivityOnResume(main);
        settle();

        // The new fix is read only on refresh, so the list changes only after the pull below.
        locate(40.4245, -3.7133); // between Plaza de España (4) and Princesa (5)
        pullToRefresh(main, near);
        assertShown(main, "4", "Plaza de España", "158m", "5", "Princesa - Ventura Rodríguez", "161m");
        // The refresh replaces the markers instead of adding to them, so the count stays at two.
        assertEquals(2, views(map, true).size());
    }

    @Test
    public void nearbyStopsPermissionLocationAndRadius() {
        // Permission is not granted here, so opening the section raises a request that
        // denyLocation answers.
        BusMadridMain main = launch();
        Fragment near = openSection(main, R.id.near_stops_drawer_item);
        denyLocation(main);
        assertShown(main, main.getString(R.string.no_location_permission));
        pullToRefresh(main, near); // the denial stops the spinner
        assertShown(main, main.getString(R.string.no_location_permission));

        // Granting alone reloads nothing; the section has to be recreated to query again.
        grantLocation();
        near = reopenNearby(main);
        // Permission is now granted but no fix has been set yet.
        assertShown(main, main.getString(R.string.location_not_found));
        pullToRefresh(main, near); // still no location: the spinner stops all the same

        locate(40.45, -3.75); // Casa de Campo
        near = reopenNearby(main);
        // No stop lies within the default radius of this point, and no marker is left on the map.
        assertShown(main, main.getString(R.string.no_nearest_bus_stops));
        assertEquals(0, views(main.findViewById(R.id.map), true).size());

        locate(40.4197, -3.6995);
        // The radius is read on refresh: 250 keeps Alcalá - Gran Vía at 190 m and drops Sol -
        // Sevilla at 265 m, while 1000 brings in Cibeles at 555 m.
        setRadius("250");
        pullToRefresh(main, near);
        assertShown(main, "Alcalá - Gran Vía", "190m");
        assertFalse(texts(main).contains("Sol - Sevilla"));
        setRadius("1000");
        pullToRefresh(main, near);
        assertShown(main, "Cibeles", "555m");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void routeMapShowsRoutesTogglesThemAndShowsTheBuses() throws Exception {
        grantLocation();
        locate(40.42, -3.70);
        // The response for vehicles/1 holds two buses, written to the folder before the server
        // starts.
        serve(data.getRoot().toPath(), "vehicles/1", "[{\"latitude\":40.4262,\"longitude\":-3.6868},{\"latitude\":40.4305,\"longitude\":-3.7165}]");
        HttpServer emt = startEmt(data.getRoot().toPath());
        // The finally block stops the server even when an assertion fails.
        try {
            BusMadridMain main = launch();
            openSection(main, R.id.lines_drawer_item);
            ListView lines = ((StickyListHeadersListView) main.findViewById(R.id.list)).getWrappedList();
            lines.performItemClick(lines.getChildAt(0), 0, lines.getItemIdAtPosition(0)); // line 1
            BusStopsActivity stops = follow(main, BusStopsActivity.class);
            shadowOf(stops).clickMenuItem(R.id.action_map);
            MapRoutesActivity routes = follow(stops, MapRoutesActivity.class);
            MapView map = routes.findViewById(R.id.map);
            // The test waits for 14 marker views (6 stops on each route plus 2 buses), because the
            // buses arrive asynchronously.
            waitFor(() -> views(map, true).size() == 6 + 6 + 2);
            // markerAt throws when no marker has that latitude, so these two calls check that each
            // bus has a marker.
            markerAt(map, 40.4262); // the two buses
            markerAt(map, 40.4305);

            ListView drawer = routes.findViewById(R.id.left_drawer);
            // The drawer holds one checkbox per route direction, in order.
            CheckBox out = (CheckBox) drawer.getChildAt(0);
            CheckBox back = (CheckBox) drawer.getChildAt(1);
            assertShown(routes, "Prosperidad → Moncloa", "Moncloa → Prosperidad");
            // The colours are opaque ARGB values, and both routes start checked.
            assertEquals(asList(0xFF1976D2, 0xFFD32F2F, true, true),
                    asList(out.getCurrentTextColor(), back.getCurrentTextColor(), out.isChecked(), back.isChecked()));
            // Both routes run Alonso Martínez - Princesa; the second one is drawn on top.
            assertEquals(0xFFD32F2F, routeColour(map));
            // Unchecking the second route removes its 6 stop markers (14 becomes 8), and the
            // shared segment then shows the first route's blue; checking it again restores 14
            // markers and red on top.
            back.performClick();
            assertEquals(8, views(map, true).size());
            assertEquals(0xFF1976D2, routeColour(map));
            back.performClick();
            assertEquals(14, views(map, true).size());
            assertEquals(0xFFD32F2F, routeColour(map));

            // After the button is pressed, the camera target must equal the fix set above, to 1e-9
            // degrees.
            routes.findViewById(R.id.fab).performClick();
            GoogleMap[] shown = new GoogleMap[1];
            // The array lets the lambda hand the map out; settle runs the callback.
            map.getMapAsync(googleMap -> shown[0] = googleMap);
            settle();
            assertEquals(40.42, shown[0].getCameraPosition().target.latitude, 1e-9);
            assertEquals(-3.70, shown[0].getCameraPosition().target.longitude, 1e-9);
        } finally {
            emt.stop(0);
        }
    }

    private static void grantLocation() {
        // The grant is made on the application's shadow, so permission checks in every activity
        // see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void locate(double latitude, double longitude) {
        // Only a last known fix is set and no updates follow, so a screen sees a new value only
        // when it queries again.
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation("gps", location);
    }

    private static void setRadius(String meters) {
        // commit writes synchronously, so the next refresh reads the new radius.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("search_radius", meters).commit();
    }

    /** What the layout does on a pull: shows the spinner and calls its listener, the fragment. */
    private static void pullToRefresh(Activity main, Fragment near) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) near).onRefresh();
        // Without permission the refresh asks again; the denial answers that request, and in that
        // case it is what ends the refresh.
        if (main.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            denyLocation(main); // the refresh asks again
        }
        // Polls until the spinner is cleared; the test fails here if the refresh never finishes.
        waitFor(() -> !swipe.isRefreshing());
    }

    /**
     * Switching to favourites and back recreates the nearby fragment, which rereads permission and
     * location; the new fragment is returned for later refreshes.
     */
    private static Fragment reopenNearby(BusMadridMain main) {
        openSection(main, R.id.favorite_drawer_item);
        return openSection(main, R.id.near_stops_drawer_item);
    }

    private static void assertShown(Activity activity, String... texts) {
        // indexOfSubList requires the texts to be adjacent and in order, so "3", "Alcalá - Gran
        // Vía", "190m" must be consecutive on screen; on failure the message lists everything
        // shown.
        assertTrue(texts(activity).toString(), Collections.indexOfSubList(texts(activity), asList(texts)) >= 0);
    }

    /** The map's marker views, or its other views (the info window). */
    private static List<View> views(MapView map, boolean markers) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // instanceof binds tighter than ==, so each child is kept when whether its tag is a
            // Marker equals the flag.
            if (map.getChildAt(i).getTag() instanceof Marker == markers) {
                views.add(map.getChildAt(i));
            }
        }
        return views;
    }

    private static View markerAt(MapView map, double latitude) {
        // The exact double comparison works because the tests pass the same literals as the data;
        // get() fails when nothing matches.
        return views(map, true).stream().filter(v -> ((Marker) v.getTag()).getPosition().latitude == latitude).findFirst().get();
    }

    /** The colour halfway between the Alonso Martínez and Princesa markers' points. */
    private static int routeColour(MapView map) {
        View a = markerAt(map, 40.42775);
        View b = markerAt(map, 40.4256);
        // The map is drawn into a full-size bitmap, so it must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        // The midpoint of the two views plus the pivot offset gives the point between their
        // anchors; with x at 100 and 200 and a pivot of 20, the pixel read is at x 170.
        return bitmap.getPixel(Math.round((a.getX() + b.getX()) / 2 + a.getPivotX()), Math.round((a.getY() + b.getY()) / 2 + a.getPivotY()));
    }
}
