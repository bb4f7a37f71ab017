/*
 * Tests the stop screen with the estimates server rule, whose responses are written as files in
 * emt.data. The stop screen is reached either through a line's stop list or directly through an
 * intent carrying the stop number and name. The tests check the estimates list, the empty and
 * error messages, the lines page, and the favourite button with its undo. tap clicks a visible row
 * by its text, page finds a pager fragment's view, and message waits for the empty view.
 */
package com.alnoria.android.busmadrid;

import static com.alnoria.android.busmadrid.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoria.android.busmadrid.ui.activities.BusLinesEstimatedTimeActivity;
import com.alnoria.android.busmadrid.ui.activities.BusMadridMain;
import com.alnoria.android.busmadrid.ui.activities.BusStopsActivity;
import com.alnoria.android.busmadrid.ui.fragments.EstimatesFragment;
import com.alnoria.android.busmadrid.ui.fragments.InformationFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The stop screen: estimates from the EMT stand-in, the stop's lines, the favourite button. */
@RunWith(RobolectricTestRunner.class)
public class StopScreenTest {

    /**
     * Name of stop 3, which the favourite test looks for in the main list.
     */
    private static final String STOP = "Alcalá - Gran Vía";
    /**
     * Shown both for a malformed reply and when the server is down.
     */
    private static final String ERROR = "No se pudo conectar con el servidor de la EMT";

    @Rule
    public final AppTestSupport.Emt emt = new AppTestSupport.Emt();

    @Test
    public void estimatesOfAStopReachedThroughItsLine() throws Exception {
        // Single quotes are swapped for double ones to make valid JSON; the seconds become
        // minutes, for example 600 becomes 10 min.
        AppTestSupport.serve(emt.data, "estimates/1", ("[{'line':'27','destination':'Plaza de Castilla','seconds':600},"
                + "{'line':'5','destination':'Chamartín','seconds':120},{'line':'N2','destination':'Cibeles','seconds':1500}]")
                .replace('\'', '"'));
        BusMadridMain main = AppTestSupport.launch();
        AppTestSupport.openSection(main, R.id.lines_drawer_item);
        tap(((StickyListHeadersListView) main.findViewById(R.id.list)).getWrappedList(), "5");
        BusStopsActivity line = AppTestSupport.follow(main, BusStopsActivity.class);
        ViewPager routes = (ViewPager) line.findViewById(R.id.viewpager);
        // The pager's first child holds one direction's list of stops.
        tap((ListView) routes.getChildAt(0).findViewById(R.id.list), "Sol - Sevilla");
        BusLinesEstimatedTimeActivity stop = AppTestSupport.follow(line, BusLinesEstimatedTimeActivity.class);

        assertEquals("Sol - Sevilla", ((TextView) stop.findViewById(R.id.titleBusStop)).getText().toString());
        View page = page(stop, EstimatesFragment.class);
        // The estimates are fetched asynchronously, so the test waits for the first line to
        // appear.
        AppTestSupport.waitFor(() -> !texts(page, R.id.estimate_line).isEmpty());
        assertEquals(Arrays.asList("27", "5", "N2"), texts(page, R.id.estimate_line));
        assertEquals(Arrays.asList("Plaza de Castilla", "Chamartín", "Cibeles"), texts(page, R.id.estimate_destination));
        // Whole minutes: 600 s gives 10, 120 s gives 2 and 1500 s gives 25.
        assertEquals(Arrays.asList("10 min", "2 min", "25 min"), texts(page, R.id.estimate_minutes));
    }

    @Test
    public void emptyMalformedAndUnreachableServer() throws Exception {
        AppTestSupport.serve(emt.data, "estimates/2", "[]");
        // This JSON is cut off, so the screen shows the error message and not the empty one.
        AppTestSupport.serve(emt.data, "estimates/3", "{\"line\":");
        assertEquals("No hay estimaciones para esta parada", message(open(2, "Cibeles")));
        assertEquals(ERROR, message(open(3, STOP)));
        // Once the server is stopped, a stop that worked before also shows the error.
        emt.stop();
        assertEquals(ERROR, message(open(2, "Cibeles")));
    }

    @Test
    public void linesPageListsTheLinesThroughTheStop() {
        BusLinesEstimatedTimeActivity stop = open(2, "Cibeles");
        ((ViewPager) stop.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppTestSupport.settle();
        View page = page(stop, InformationFragment.class);
        AppTestSupport.waitFor(() -> !texts(page, R.id.bus_line_number).isEmpty());
        assertEquals(Arrays.asList("2", "27", "N2", "Exprés"), texts(page, R.id.bus_line_number));
        assertEquals("Líneas", stop.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void favouriteButtonAddsAndRemovesWithUndo() {
        BusMadridMain main = AppTestSupport.launch();
        BusLinesEstimatedTimeActivity stop = open(3, STOP);
        stop.findViewById(R.id.fab).performClick();
        // main stays alive behind the stop screen, so its favourites list shows the change.
        AppTestSupport.waitFor(() -> listed(main));
        assertTrue(AppTestSupport.texts(stop).contains("Parada 3 añadida a favoritas"));
        // The snackbar's action undoes the last change.
        stop.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        AppTestSupport.waitFor(() -> !listed(main));

        stop.findViewById(R.id.fab).performClick();
        AppTestSupport.waitFor(() -> listed(main));
        // Opened from the favourites list, the stop is a favourite: the button removes it
        tap((ListView) main.findViewById(R.id.list), STOP);
        BusLinesEstimatedTimeActivity again = AppTestSupport.follow(main, BusLinesEstimatedTimeActivity.class);
        again.findViewById(R.id.fab).performClick();
        AppTestSupport.waitFor(() -> !listed(main));
        assertTrue(AppTestSupport.texts(again).contains("Parada 3 eliminada de favoritas"));
        again.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        AppTestSupport.waitFor(() -> listed(main));
    }

    private static boolean listed(BusMadridMain main) {
        return AppTestSupport.texts(main).contains(STOP);
    }

    private static BusLinesEstimatedTimeActivity open(int busStop, String name) {
        // The extra key the activity reads; the name goes under the same key plus "Name".
        String key = "com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop";
        Intent intent = new Intent().putExtra(key, busStop).putExtra(key + "Name", name);
        // setup runs the activity to resumed, and settle lets its loading start.
        BusLinesEstimatedTimeActivity stop = Robolectric.buildActivity(BusLinesEstimatedTimeActivity.class, intent).setup().get();
        AppTestSupport.settle();
        return stop;
    }

    /** The estimates page's message, shown instead of the list. */
    private static String message(BusLinesEstimatedTimeActivity stop) {
        View page = page(stop, EstimatesFragment.class);
        AppTestSupport.waitFor(() -> page.findViewById(R.id.empty_view).isShown());
        assertFalse(page.findViewById(R.id.list).isShown());
        return ((TextView) page.findViewById(R.id.empty_view)).getText().toString();
    }

    private static View page(BusLinesEstimatedTimeActivity stop, Class<? extends Fragment> type) {
        // Picks the first fragment of the given type; get() fails if that page was never created.
        return stop.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /** Taps the shown row that holds the text, as a finger would. */
    private static void tap(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row matches on the stop-name or line-number field; getPositionForView accounts for
            // scrolling, and the id comes from the adapter.
            if (texts(row, R.id.bus_stop_name).contains(text) || texts(row, R.id.bus_line_number).contains(text)) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Fails when no visible row holds the text.
        throw new AssertionError("no row " + text);
    }
}
