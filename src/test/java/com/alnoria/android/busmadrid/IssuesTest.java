/*
 * Robolectric tests of the issues section against a local server rule. One test serves two issues
 * and checks the list rows, the detail screen opened by a tap and the chooser its button starts.
 * The other checks the empty-list message and then, once the server is stopped, the
 * connection-error message.
 */
package com.alnoria.android.busmadrid;

import static com.alnoria.android.busmadrid.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoria.android.busmadrid.ui.activities.BusMadridMain;
import com.alnoria.android.busmadrid.ui.activities.IssueDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The service-issues section: the EMT stand-in's issues, their detail and its link. */
@RunWith(RobolectricTestRunner.class)
public class IssuesTest {

    @Rule
    public final AppTestSupport.Emt emt = new AppTestSupport.Emt();

    @Test
    public void listsIssuesAndOpensTheDetailAndItsLink() throws Exception {
        // Titles are padded with spaces on purpose; the expected list and detail titles are
        // trimmed.
        AppTestSupport.serve(emt.data, "issues", "[{\"title\":\"  Obras en Alcalá \",\"lines\":[\"2\",\"5\"],"
                + "\"start\":\"2026-12-01T08:00\",\"end\":\"2026-12-15T20:00\",\"detail\":\"Desvío por Gran Vía.\",\"url\":\"https://example.org/1\"},"
                + "{\"title\":\" Cabalgata de Reyes  \",\"lines\":[\"1\",\"27\",\"N2\"],"
                + "\"start\":\"2027-01-05T16:00\",\"end\":\"2027-01-06T02:30\",\"detail\":\"Cortes en el centro.\",\"url\":\"https://example.org/2\"}]");
        BusMadridMain main = AppTestSupport.launch();
        AppTestSupport.openSection(main, R.id.issues_drawer_item);
        View list = main.findViewById(R.id.list);
        AppTestSupport.waitFor(() -> texts(list, R.id.title_issue).size() == 2);
        assertEquals(Arrays.asList("Obras en Alcalá", "Cabalgata de Reyes"), texts(list, R.id.title_issue));
        // The adapter joins each issue's affected lines with " | ", in the order the JSON lists
        // them.
        assertEquals(Arrays.asList("2 | 5", "1 | 27 | N2"), texts(list, R.id.lines_affected));
        assertEquals(Arrays.asList("01/12/2026 08:00 - 15/12/2026 20:00", "05/01/2027 16:00 - 06/01/2027 02:30"),
                texts(list, R.id.interval_issue));

        // Row 1 is the second issue; the click goes through the item listener the fragment set on
        // the list.
        View second = ((ListView) list).getChildAt(1);
        ((ListView) list).performItemClick(second, 1, ((ListView) list).getItemIdAtPosition(1));
        IssueDetailActivity detail = AppTestSupport.follow(main, IssueDetailActivity.class);
        assertEquals(Arrays.asList("Cabalgata de Reyes", "05/01/2027 16:00 - 06/01/2027 02:30", "Cortes en el centro."),
                Arrays.asList(text(detail, R.id.title_issue), text(detail, R.id.interval_issue), text(detail, R.id.detail_issue)));

        detail.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The button wraps a VIEW intent for the issue's url inside a chooser, so the inner intent
        // is read from EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/2"), view.getData());
    }

    @Test
    public void showsTheMessageWhenEmptyAndTheErrorWhenTheServerIsDown() throws Exception {
        AppTestSupport.serve(emt.data, "issues", "[]");
        BusMadridMain main = AppTestSupport.launch();
        AppTestSupport.openSection(main, R.id.issues_drawer_item);
        assertEquals("No hay incidencias", message(main));

        emt.stop();
        // Switching to favourites and back loads the issues again, now from a stopped server, so
        // the loader returns no list.
        AppTestSupport.openSection(main, R.id.favorite_drawer_item);
        AppTestSupport.openSection(main, R.id.issues_drawer_item);
        assertEquals("No se pudo conectar con el servidor de la EMT", message(main));
    }

    private static String message(BusMadridMain main) {
        // Waits for the empty text, since the result comes from a background load, then checks
        // that the list itself is hidden.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.empty_view).isShown());
        assertFalse(main.findViewById(R.id.list).isShown());
        return text(main, R.id.empty_view);
    }

    /**
     * Reads the text of a TextView found by id in the activity's window.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
