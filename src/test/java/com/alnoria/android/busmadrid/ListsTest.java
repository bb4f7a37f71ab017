/*
 * Robolectric tests of the favourites, lines and routes screens on the catalogue the app's
 * database starts with. Each test launches the main activity, opens screens by tapping list rows
 * and following the started activities, and reads rows back through shown. Two tests first change
 * the database with raw SQL through their own DatabaseHelper, to check grouping under type headers
 * and the route counts.
 */
package com.alnoria.android.busmadrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alnoria.android.busmadrid.database.DatabaseHelper;
import com.alnoria.android.busmadrid.ui.activities.BusLinesEstimatedTimeActivity;
import com.alnoria.android.busmadrid.ui.activities.BusMadridMain;
import com.alnoria.android.busmadrid.ui.activities.BusStopsActivity;
import com.alnoria.android.busmadrid.ui.activities.MapRoutesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Favourites, the lines section and a line's routes, on the sample catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ListsTest {

    /**
     * Prefix of the intent extra keys, used with BusLineId, buslinenumber and buslinename.
     */
    private static final String EXTRA = "com.alnoria.tus.fragments.BusStopsFragment.";

    @Test
    public void favouritesAddedOnTheStopScreenAreListedAndFollowChanges() {
        BusMadridMain main = AppTestSupport.launch();
        // Index 1 of the shown texts is the empty-favourites message.
        assertEquals("Aún no tienes paradas favoritas. Añádelas desde la pantalla de una parada.", AppTestSupport.texts(main).get(1));
        BusStopsActivity line1 = openLine(main, 0);
        // Opens the stops at rows 2 and 4 of the first route and adds each one as a favourite with
        // the floating button.
        for (int row : new int[]{2, 4}) {
            tap(page(line1, 0), row);
            BusLinesEstimatedTimeActivity stop = AppTestSupport.follow(line1, BusLinesEstimatedTimeActivity.class);
            stop.findViewById(R.id.fab).performClick();
            stop.onBackPressed();
        }
        line1.onBackPressed();
        ListView favourites = list(AppTestSupport.openSection(main, R.id.favorite_drawer_item));
        assertEquals(List.of("7 Colón", "5 Princesa - Ventura Rodríguez"), shown(favourites, R.id.bus_stop_number, R.id.bus_stop_name));

        // Its stop screen, where it is removed while the list waits stopped behind
        tap(favourites, 1);
        // The main activity is paused and stopped by hand, so its favourites list is stopped while
        // the stop screen removes a favourite; after the restart it must pick up the change.
        Instrumentation behind = InstrumentationRegistry.getInstrumentation();
        behind.callActivityOnPause(main);
        behind.callActivityOnStop(main);
        BusLinesEstimatedTimeActivity stop = AppTestSupport.follow(main, BusLinesEstimatedTimeActivity.class);
        assertEquals("Princesa - Ventura Rodríguez", title(stop));
        stop.findViewById(R.id.fab).performClick();
        stop.onBackPressed();
        behind.callActivityOnRestart(main);
        behind.callActivityOnStart(main);
        behind.callActivityOnResume(main);
        // The list must shrink to one row after the activity resumes; settle then lets its rows be
        // laid out before they are read.
        AppTestSupport.waitFor(() -> favourites.getCount() == 1);
        AppTestSupport.settle();
        assertEquals(List.of("7 Colón"), shown(favourites, R.id.bus_stop_number, R.id.bus_stop_name));
    }

    @Test
    public void linesStandUnderTheirTypeWithTheirRouteCounts() {
        BusMadridMain main = AppTestSupport.launch();
        ListView lines = lines(main);
        assertEquals(List.of("[Líneas diurnas]", "1 Prosperidad - Moncloa 2 rutas", "2 Plaza de España - Manuel Becerra 1 ruta",
                        "5 Sol/Sevilla - Chamartín 2 rutas", "27 Embajadores - Plaza de Castilla 2 rutas",
                        "[Líneas nocturnas]", "N2 Cibeles - Manuel Becerra 2 rutas", "[Líneas especiales]", "Exprés Atocha - Aeropuerto T4 2 rutas"),
                shown(lines, R.id.bus_line_number, R.id.bus_line_name, R.id.number_of_routes));

        // Headers live inside the row views rather than taking positions of their own, so position
        // 5 is the express line, sent with line id 6.
        tap(lines, 5);
        Intent routes = shadowOf(main).getNextStartedActivity();
        assertEquals(BusStopsActivity.class.getName(), routes.getComponent().getClassName());
        assertEquals(6, routes.getIntExtra(EXTRA + "BusLineId", 0));
    }

    @Test
    public void aLineShowsATabPerRouteWithItsStops() {
        BusStopsActivity line27 = openLine(AppTestSupport.launch(), 3);
        // Title, map action, the tabs, then the first stop
        assertEquals(List.of("Bus Madrid", "Mapa", "Embajadores → Plaza de Castilla", "Plaza de Castilla → Embajadores", "12"),
                AppTestSupport.texts(line27).subList(0, 5));

        ((ViewGroup) line27.<ViewGroup>findViewById(R.id.tabs).getChildAt(0)).getChildAt(1).performClick();
        // Lets the tab switch finish before both route pages are read.
        AppTestSupport.settle();
        assertEquals(List.of("12", "11", "13", "2", "7", "8", "9", "10"), shown(page(line27, 0), R.id.bus_stop_number));
        // The return route lists the same stops in reverse.
        assertEquals(List.of("10", "9", "8", "7", "2", "13", "11", "12"), shown(page(line27, 1), R.id.bus_stop_number));
        // Row 5 of the return route is stop 13.
        tap(page(line27, 1), 5);
        assertEquals("Prado - Neptuno", title(AppTestSupport.follow(line27, BusLinesEstimatedTimeActivity.class)));

        // The menu click records an intent rather than starting the map, so it is read back from
        // the shadow.
        shadowOf(line27).clickMenuItem(R.id.action_map);
        Intent map = shadowOf(line27).getNextStartedActivity();
        assertEquals(MapRoutesActivity.class.getName(), map.getComponent().getClassName());
        // The line's extras, from the lines section through the routes screen
        assertEquals("4 27 Embajadores - Plaza de Castilla", map.getIntExtra(EXTRA + "BusLineId", 0) + " "
                + map.getStringExtra(EXTRA + "buslinenumber") + " " + map.getStringExtra(EXTRA + "buslinename"));
    }

    @Test
    public void eachTypeHasOneHeaderWhateverOrderItsLinesWereStoredIn() {
        BusMadridMain main = AppTestSupport.launch();
        // A night line stored last, with an order number among the day lines
        addLine("N1", 3, 2);
        // and the express line left with a type that has no row
        sql("UPDATE bus_lines SET type_id = 9 WHERE line_number = 'Exprés'");
        // The night header appears once, holding N1 before N2, and the unknown type shows as an
        // empty header over the express line.
        assertEquals(List.of("[Líneas diurnas]", "1", "2", "5", "27", "[Líneas nocturnas]", "N1", "N2", "[]", "Exprés"),
                shown(lines(main), R.id.bus_line_number));
    }

    @Test
    public void onlyOneRouteIsSingular() {
        BusMadridMain main = AppTestSupport.launch();
        // E1 is a type-3 line with no routes; the insert gives the express line, line id 6, a
        // third route.
        addLine("E1", 601, 3);
        sql("INSERT INTO routes (route_id, route_name, line_id) VALUES (63, 'Atocha → Barajas', 6)");
        List<String> rows = shown(lines(main), R.id.bus_line_number, R.id.number_of_routes);
        // Index 0 is the day header; indexes 8 and 9 are the two special lines that follow the
        // night header, N2 and the special header.
        assertEquals(List.of("1 2 rutas", "2 1 ruta"), rows.subList(1, 3));
        assertEquals(List.of("Exprés 3 rutas", "E1 0 rutas"), rows.subList(8, 10));
    }

    private static void addLine(String number, int order, int type) {
        // Always uses line_id 7, so a test can add only one line this way.
        sql("INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (7, ?, ?, ?, ?)",
                "Línea " + number, number, order, type);
    }

    private static void sql(String sql, Object... args) {
        // A separate helper on the target context writes to the database the app reads, and is
        // closed after the statement.
        DatabaseHelper helper = new DatabaseHelper(InstrumentationRegistry.getInstrumentation().getTargetContext());
        helper.getWritableDatabase().execSQL(sql, args);
        helper.close();
    }

    /** Opens the lines section: its list of rows under headers. */
    private static ListView lines(BusMadridMain main) {
        // The section's list is a StickyListHeadersListView; the tests read the plain ListView it
        // wraps, whose row views each hold a possible header.
        return ListsTest.<StickyListHeadersListView>list(AppTestSupport.openSection(main, R.id.lines_drawer_item)).getWrappedList();
    }

    private static BusStopsActivity openLine(BusMadridMain main, int row) {
        tap(lines(main), row);
        BusStopsActivity routes = AppTestSupport.follow(main, BusStopsActivity.class);
        // Waits for the first route's stops, which load in the background.
        AppTestSupport.waitFor(() -> page(routes, 0).getCount() > 0);
        return routes;
    }

    /** The shown rows: "[header]" where a header stands, then each row's texts of those ids. */
    private static List<String> shown(ListView list, int... ids) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's header counts only while shown, so rows that share a header do not repeat
            // it.
            TextView header = list.getChildAt(i).findViewById(R.id.header);
            if (header != null && header.isShown()) {
                shown.add("[" + header.getText() + "]");
            }
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // Texts of the given ids are joined with single spaces, giving rows such as "2 1
                // ruta".
                row.append(row.length() > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            shown.add(row.toString());
        }
        return shown;
    }

    private static ListView page(BusStopsActivity routes, int position) {
        ViewPager pager = routes.findViewById(R.id.viewpager);
        // Asks the pager's adapter for the fragment at that position and returns its list.
        return list((Fragment) pager.getAdapter().instantiateItem(pager, position));
    }

    private static <T extends View> T list(Fragment fragment) {
        // The return type is inferred at the call site, so a wrong type fails with a
        // ClassCastException there.
        return fragment.getView().findViewById(R.id.list);
    }

    private static String title(BusLinesEstimatedTimeActivity stop) {
        return ((TextView) stop.findViewById(R.id.titleBusStop)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // The position serves both as child index and as adapter position, which matches only
        // while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}
