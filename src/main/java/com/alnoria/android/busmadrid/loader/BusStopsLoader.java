/*
 * Runs on a loader thread and builds one BusLine for each row of the line's routes query, in _id
 * order. For each route it runs a second query for that route's stops, ordered by the join table's
 * _id, and turns each row into a LatLng. Colours are taken from BusLine.COLORS by the route's
 * position. CachedLoader keeps the finished list.
 */
package com.alnoria.android.busmadrid.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.alnoria.android.busmadrid.data.routes.BusLine;
import com.alnoria.android.busmadrid.database.BusMadridContract;
import com.alnoria.android.busmadrid.ui.activities.MapRoutesActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the routes of a line and each route's stops in order, one BusLine a route.
 */
public class BusStopsLoader extends CachedLoader<List<BusLine>> {

    /**
     * Identifier passed to Routes.getUriForId; it is set once and fixed for the loader's life.
     */
    private int lineId;

    public BusStopsLoader(Context context, int lineId) {
        super(context);
        this.lineId = lineId;
    }

    @Override
    public List<BusLine> loadInBackground() {
        ContentResolver resolver = getContext().getContentResolver();
        List<BusLine> lines = new ArrayList<BusLine>();
        Cursor routes = resolver.query(BusMadridContract.Routes.getUriForId(lineId),
                new String[]{"route_id", "route_name"}, null, null, "_id");
        try {
            // Column 0 is route_id and column 1 is route_name, following the projection above.
            while (routes.moveToNext()) {
                List<LatLng> stops = new ArrayList<LatLng>();
                // Columnas 3 y 4 de BusStopColumns: latitud y longitud
                Cursor cursor = resolver.query(BusMadridContract.RoutesWithBusStops.getUriForId(routes.getInt(0)),
                        MapRoutesActivity.BusStopColumns.COLUMNS, null, null, "routes_with_bus_stops._id");
                // Closing in finally releases each stop cursor even when reading it throws.
                try {
                    while (cursor.moveToNext()) {
                        stops.add(new LatLng(cursor.getDouble(3), cursor.getDouble(4)));
                    }
                } finally {
                    cursor.close();
                }
                // lines.size() counts the routes already built. So the first route gets COLORS[0],
                // the fourth gets COLORS[3], and a fifth wraps back to COLORS[0] (4 % 4 = 0).
                lines.add(new BusLine(routes.getString(1), BusLine.COLORS[lines.size() % BusLine.COLORS.length], stops));
            }
        } finally {
            // The routes cursor closes last, after every per-route stop cursor has been closed.
            routes.close();
        }
        return lines;
    }
}
