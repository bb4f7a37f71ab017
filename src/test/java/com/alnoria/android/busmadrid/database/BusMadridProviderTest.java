/*
 * Drives the app's content provider under Robolectric through the application's ContentResolver,
 * covering line, stop and favourite queries, favourite insert and delete, MIME types, refused
 * URIs, a hand-run upgrade and a failed catalogue load. Every query passes through rows, which
 * turns a cursor into pipe-joined strings so that a whole result compares as one list.
 * addFavourite inserts one favourite and checks the item URI that comes back.
 */
package com.alnoria.android.busmadrid.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusMadridProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Each row becomes its column strings joined by '|', so 7 and Colón give "7|Colón". A null
     * later column appears as the text null, but a null first column throws, because StringBuilder
     * cannot start from null.
     */
    private List<String> rows(Uri uri, String[] projection, String order) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(uri, projection, null, null, order)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) {
                    row.append('|').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private void addFavourite(int stop) {
        ContentValues values = new ContentValues();
        values.put("favorite_bus_stop", stop);
        // The insert must answer with the stop's own item URI, the same one that the later delete
        // and getType calls build.
        assertEquals(BusMadridContract.FavoriteBusStops.getUriForId(stop),
                resolver.insert(BusMadridContract.FavoriteBusStops.CONTENT_URI, values));
    }

    @Test
    public void answersLinesStopsAndFavourites() {
        // Ordered by type_id, then order_number: four day lines, one night line and the express
        // line, each given as line number, type name and routes_number.
        assertEquals(List.of("1|Líneas diurnas|2", "2|Líneas diurnas|1", "5|Líneas diurnas|2", "27|Líneas diurnas|2",
                        "N2|Líneas nocturnas|2", "Exprés|Líneas especiales|2"),
                rows(BusMadridContract.BusLines.getRoutesOfTypeUri(),
                        new String[]{"line_number", "type_of_line", "routes_number"}, "bus_lines.type_id, order_number"));
        assertEquals(List.of("2", "27", "N2", "Exprés"),
                rows(BusMadridContract.BusLines.getBusLinesUriForBusStop(2), new String[]{"line_number"}, null));
        // In the type-of-line rows ordered by _id, index 4 must be _id 5, line N2, of the night
        // type.
        assertEquals("5|N2|Líneas nocturnas", rows(BusMadridContract.BusLines.CONTENT_URI.buildUpon()
                        .appendPath(BusMadridContract.BusLines.SUB_PATH_TYPE_OF_LINE).build(),
                new String[]{"_id", "line_number", "type_of_line"}, "bus_lines._id").get(4));

        addFavourite(7);
        assertEquals(List.of("7|Colón"), rows(BusMadridContract.FavoriteBusStops.CONTENT_URI,
                new String[]{"favorite_bus_stop", "bus_stop_name"}, null));
        // Deleting stop 7 must report one row and leave the favourites empty.
        assertEquals(1, resolver.delete(BusMadridContract.FavoriteBusStops.getUriForId(7), null, null));
        assertEquals(List.of(), rows(BusMadridContract.FavoriteBusStops.CONTENT_URI, new String[]{"favorite_bus_stop"}, null));

        assertEquals("vnd.android.cursor.dir/vnd.example.busline", resolver.getType(BusMadridContract.BusLines.getRoutesOfTypeUri()));
        assertEquals("vnd.android.cursor.item/vnd.example.favoritebusstop",
                resolver.getType(BusMadridContract.FavoriteBusStops.getUriForId(7)));
    }

    @Test
    public void refusesDuplicatesAndUnknownUris() {
        addFavourite(3);
        ContentValues again = new ContentValues();
        again.put("favorite_bus_stop", 3);
        // A second favourite for the same stop must fail with SQLException instead of giving a
        // URI.
        assertThrows(SQLException.class, () -> resolver.insert(BusMadridContract.FavoriteBusStops.CONTENT_URI, again));
        Uri unknown = BusMadridContract.CONTENT_URI.buildUpon().appendPath("nothing").build();
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.getType(unknown));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(BusMadridContract.BusStops.CONTENT_URI, again));
    }

    @Test
    public void upgradeReloadsCatalogueAndKeepsFavourites() {
        // Only stop 14 may be among the favourites afterwards, so this relies on no favourite
        // carrying over from the other tests.
        addFavourite(14);
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DELETE FROM bus_stops");
        // After bus_stops is emptied by hand, onUpgrade from 22 to 23 must refill the 18 stops
        // while stop 14 stays a favourite with its name.
        helper.onUpgrade(db, 22, 23);
        helper.close();
        assertEquals(List.of("14|Manuel Becerra"), rows(BusMadridContract.FavoriteBusStops.CONTENT_URI,
                new String[]{"favorite_bus_stop", "bus_stop_name"}, null));
        assertEquals(18, rows(BusMadridContract.BusStops.CONTENT_URI, new String[]{"_id"}, null).size());
    }

    @Test
    public void aCatalogueThatFailedToLoadLoadsAgainNextTime() {
        // Only the assets are swapped, for the framework's own, which lack the app's catalogue.
        // Database paths still go through the application, so the query below opens the same
        // database and must find all 18 stops loaded afresh.
        Context withoutAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertThrows(SQLException.class, () -> new DatabaseHelper(withoutAssets).getWritableDatabase());
        assertEquals(18, rows(BusMadridContract.BusStops.CONTENT_URI, new String[]{"_id"}, null).size());
    }
}
