/*
 * Serves the bus catalogue and the favourite stops through a content provider. Each call first
 * resolves its Uri through URI_MATCHER to an integer code. That code picks the table or join, plus
 * any fixed filter taken from the Uri, and these are set on a SelectionBuilder before the caller's
 * selection is added. Reads go through buildQuery, which also handles joins and computed columns.
 * Update and delete go through buildModifyQuery, which names only plain tables, and insert accepts
 * only the favourites collection. Every write notifies observers of its Uri, so cursors registered
 * in query can reload.
 */
package com.alnoria.android.busmadrid.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alnoria.util.SelectionBuilder;

public class BusMadridProvider extends ContentProvider {

    /* Códigos de los tipos de Uri */

        /* Bus Lines */
    private static final int BUS_LINES = 100;
    /**
     * Match codes only have to be distinct from each other and from UriMatcher.NO_MATCH (-1). They
     * are grouped by hundreds per resource, for example 100 to 103 for bus lines.
     */
    private static final int BUS_LINES_ID = 101;
    private static final int BUS_LINES_TYPE_OF_LINE = 102;
    private static final int BUS_LINES_TYPE_OF_LINE_WITH_ROUTES = 103;

        /* Bus Stops */
    private static final int BUS_STOPS = 200;
    private static final int BUS_STOPS_ID = 201;
    private static final int BUS_STOPS_WITH_BUS_LINES = 202;

        /* Bus Lineas con Paradas */
    private static final int BUS_LINES_BUS_STOPS = 300;
    private static final int BUS_LINES_BUS_STOPS_ID = 301;
    private static final int BUS_LINES_BUS_STOPS_ID2 = 302;

    /**
     * BUS_LINES_ID_BUS_STOPS matches bus_lines/<line>/bus_stops and BUS_STOPS_ID_BUS_LINES matches
     * bus_stops/<stop>/bus_lines. Both are read-only because buildModifyQuery has no case for
     * them.
     */
    private static final int BUS_LINES_ID_BUS_STOPS = 304;
    private static final int BUS_STOPS_ID_BUS_LINES = 303;

        /* Paradas de autobuses favoritas */
    private static final int FAVORITE_BUS_STOPS = 500;
    private static final int FAVORITE_BUS_STOPS_ID = 501;

        /* Tipos de líneas */
    private static final int TYPE_OF_LINES = 600;
    private static final int TYPE_OF_LINES_BY_TYPE_ID = 601;

        /* Rutas de una línea */
    private static final int ROUTES_BY_LINE_ID = 700;
    /**
     * routes/<n> takes a line id and lists that line's routes, while routes_with_bus_stops/<n>
     * takes a route id and lists that route's stops.
     */
    private static final int ROUTES_WITH_BUS_STOPS_BY_ID = 701;

        /* Búsqueda de líneas por parada */
    private static final int BUS_LINES_BUS_STOPS_BY_BUS_STOP_NUMBER = 800;

    /**
     * Built once when the class loads and then only read, so every method resolves Uris against
     * the same set of patterns.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    /**
     * Assigned in onCreate, which the platform runs before it dispatches any query or write to
     * this provider.
     */
    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the file. The first getWritableDatabase call
        // creates or upgrades the database, which keeps onCreate cheap.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads use the same writable handle as the write methods, so both go through one
        // connection from the helper.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor;

        // Lines serving one stop need a grouping and an order fixed by the provider, so this code
        // is checked before the generic path.
        if (URI_MATCHER.match(uri) == BUS_LINES_BUS_STOPS_BY_BUS_STOP_NUMBER) {
            // For bus_lines/bus_stops/1234, buildQuery filters on stop 1234 and the caller's
            // selection is added with where. Then bus_lines.line_number and bus_lines.order_number
            // are passed to the builder's query, and the caller's sortOrder is not used in this
            // branch.
            cursor = buildQuery(uri)
                    .where(selection, selectionArgs)
                    .query(database, projection,
                            DatabaseHelper.Tables.BUS_LINES + "." + DatabaseHelper.ColumnsBusLines.LINE_NUMBER,
                            null,
                            DatabaseHelper.Tables.BUS_LINES + "." + DatabaseHelper.ColumnsBusLines.ORDER_NUMBER,
                            null);
        } else {
            // Every other code takes the generic path. For Uris it does not map, buildQuery throws
            // UnsupportedOperationException, and that exception reaches the caller.
            cursor = buildQuery(uri).where(selection, selectionArgs).query(database, projection, sortOrder);

            // Ties the cursor to the requested Uri, so a notifyChange on that Uri from insert,
            // update or delete tells its observers to reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Uri resultUri;

        // Only the favourites collection accepts inserts. The catalogue tables are filled by
        // DatabaseHelper from the asset files.
        switch(URI_MATCHER.match(uri)) {
            case FAVORITE_BUS_STOPS:
                // insertOrThrow raises SQLException when a constraint fails. For example, adding
                // stop 1234 twice breaks the UNIQUE favorite_bus_stop column, so the caller gets
                // an exception and no change is notified.
                database.insertOrThrow(DatabaseHelper.Tables.FAVORITE_BUS_STOPS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                // The result is keyed by the stop number in values, not by the new row id: stop
                // 1234 gives .../favorite_bus_stops/1234, which matches FAVORITE_BUS_STOPS_ID.
                // values must contain favorite_bus_stop, or getAsInteger returns null and unboxing
                // it to int throws.
                resultUri = BusMadridContract.FavoriteBusStops.getUriForId(values.getAsInteger(DatabaseHelper.ColumnsFavoriteBusStops.FAVORITE_BUS_STOP));
                break;

            default:
                throw new UnsupportedOperationException("Uri no reconocida: " + uri);
        }

        return resultUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int affectedRowsNumber;

        // buildModifyQuery supplies the table and any filter taken from the Uri, and the caller's
        // selection is then added. For example, favorite_bus_stops/1234 limits the update to stop
        // 1234 before any extra condition applies.
        affectedRowsNumber = buildModifyQuery(uri).where(selection, selectionArgs).update(database, values);
        // Observers of the Uri are notified even when no row was affected.
        getContext().getContentResolver().notifyChange(uri, null);

        return affectedRowsNumber;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int affectedRowsNumber;

        // Same path as update. Unknown Uris, including read-only joins such as
        // bus_stops/1234/bus_lines, throw UnsupportedOperationException before anything is
        // deleted.
        affectedRowsNumber = buildModifyQuery(uri).where(selection, selectionArgs).delete(database);
        getContext().getContentResolver().notifyChange(uri, null);

        return affectedRowsNumber;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;

        // Collection codes return a vnd.android.cursor.dir type and single-row codes return a
        // vnd.android.cursor.item type. Unknown Uris throw rather than returning null.
        switch (URI_MATCHER.match(uri)) {

            case BUS_LINES:
            case BUS_LINES_TYPE_OF_LINE:
            case BUS_LINES_TYPE_OF_LINE_WITH_ROUTES:
                mimeType = "vnd.android.cursor.dir/vnd.example.busline";
                break;

            case BUS_LINES_ID:
                mimeType = "vnd.android.cursor.item/vnd.example.busline";
                break;

            case BUS_STOPS:
            case BUS_STOPS_WITH_BUS_LINES:
                mimeType = "vnd.android.cursor.dir/vnd.example.busstop";
                break;

            case BUS_STOPS_ID:
                mimeType = "vnd.android.cursor.item/vnd.example.busstop";
                break;

            case BUS_STOPS_ID_BUS_LINES:
                mimeType = "vnd.android.cursor.dir/vnd.example.buslinebybusstop";
                break;

            case BUS_LINES_ID_BUS_STOPS:
                mimeType = "vnd.android.cursor.dir/vnd.example.buslinebybusstop";
                break;

            case FAVORITE_BUS_STOPS:
                mimeType = "vnd.android.cursor.dir/vnd.example.favoritebusstop";
                break;

            case FAVORITE_BUS_STOPS_ID:
                mimeType = "vnd.android.cursor.item/vnd.example.favoritebusstop";
                break;

            case TYPE_OF_LINES:
                mimeType = "vnd.android.cursor.dir/vnd.example.typeofline";
                break;

            case TYPE_OF_LINES_BY_TYPE_ID:
                mimeType = "vnd.android.cursor.item/vnd.example.typeofline";
                break;

            // Both route codes list several rows, so they get a dir type even though their Uri
            // ends in an id.
            case ROUTES_BY_LINE_ID:
            case ROUTES_WITH_BUS_STOPS_BY_ID:
                mimeType = "vnd.android.cursor.dir/vnd.example.route";
                break;

            default:
                throw new UnsupportedOperationException("Uri no reconocida: " + uri);
        }

        return mimeType;
    }

    /**
     * Método encargado de construir el UriMatcher que se utilizará
     * para reconocer cada una de los Uri asociados al ContentProvider
     * @return UriMatcher
     */
    private static UriMatcher buildUriMatcher() {
        // Any Uri not added below matches as NO_MATCH (-1), which every switch in this class sends
        // to its default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Must equal the authority of BusMadridContract.CONTENT_URI, or no Uri built by the
        // contract would match.
        final String authority = "com.example.android.busmadrid";

        matcher.addURI(authority, DatabaseHelper.Tables.BUS_LINES, BUS_LINES);
        // The # wildcard accepts only numeric segments, so bus_lines/42 gives BUS_LINES_ID, while
        // bus_lines/type_of_lines falls to the exact-text pattern below.
        matcher.addURI(authority, DatabaseHelper.Tables.BUS_LINES + "/#", BUS_LINES_ID);
        matcher.addURI(authority, DatabaseHelper.Tables.BUS_LINES + "/" +
                BusMadridContract.BusLines.SUB_PATH_TYPE_OF_LINE, BUS_LINES_TYPE_OF_LINE);
        matcher.addURI(authority, DatabaseHelper.Tables.BUS_LINES + "/" +
                BusMadridContract.BusLines.SUB_PATH_TYPE_OF_LINE + "/" +
                        BusMadridContract.BusLines.SUB_PATH_WITH +
                        "/" + BusMadridContract.BusLines.SUB_PATH_ROUTES, BUS_LINES_TYPE_OF_LINE_WITH_ROUTES);
        matcher.addURI(authority, DatabaseHelper.Tables.BUS_STOPS, BUS_STOPS);
        matcher.addURI(authority, DatabaseHelper.Tables.BUS_STOPS + "/#", BUS_STOPS_ID);
        matcher.addURI(authority, DatabaseHelper.Tables.BUS_STOPS + "/" +
                        BusMadridContract.BusStops.SUB_PATH_WITH + "/" +
                        BusMadridContract.BusStops.SUB_PATH_BUS_LINES, BUS_STOPS_WITH_BUS_LINES);
        // Here the number sits in the middle, as in bus_lines/42/bus_stops, which is why
        // getLineIdFromUri reads path segment 1 ("42").
        matcher.addURI(authority, DatabaseHelper.Tables.BUS_LINES + "/#/" +
                BusMadridContract.BusLines.SUB_PATH_BUS_STOPS, BUS_LINES_ID_BUS_STOPS);
        matcher.addURI(authority, DatabaseHelper.Tables.BUS_STOPS + "/#/" +
                BusMadridContract.BusStops.SUB_PATH_BUS_LINES, BUS_STOPS_ID_BUS_LINES);
        matcher.addURI(authority, DatabaseHelper.Tables.FAVORITE_BUS_STOPS, FAVORITE_BUS_STOPS);
        matcher.addURI(authority, DatabaseHelper.Tables.FAVORITE_BUS_STOPS + "/#", FAVORITE_BUS_STOPS_ID);
        matcher.addURI(authority, DatabaseHelper.Tables.TYPE_OF_LINES, TYPE_OF_LINES);
        // The * wildcard accepts any text segment, so a line type is addressed by its text rather
        // than by a numeric id.
        matcher.addURI(authority, DatabaseHelper.Tables.TYPE_OF_LINES + "/*", TYPE_OF_LINES_BY_TYPE_ID);
        matcher.addURI(authority, DatabaseHelper.Tables.ROUTES + "/#", ROUTES_BY_LINE_ID);
        matcher.addURI(authority, DatabaseHelper.Tables.ROUTES_WITH_BUS_STOPS + "/#", ROUTES_WITH_BUS_STOPS_BY_ID);
        // Matches bus_lines/bus_stops/1234, the shape built by BusLines.getBusLinesUriForBusStop.
        // The stop number is the last segment, because segment 1 here is "bus_stops".
        matcher.addURI(authority, DatabaseHelper.Tables.BUS_LINES + "/" +
                BusMadridContract.BusLines.SUB_PATH_BUS_STOPS + "/#",
                BUS_LINES_BUS_STOPS_BY_BUS_STOP_NUMBER);

        return matcher;
    }

    /**
     * Método encargado de construir sentencias para seleccionar elementos de la BBDD.
     * @param uri, uri de la que se extrae la información para la construcción de la Query
     * @return SelectionBuilder, con la uri y las tablas a la que se accederá
     */
    private SelectionBuilder buildQuery(Uri uri) {
        // Returns a builder with its table, column mappings and fixed filter already set. query
        // then adds the caller's selection and runs it.
        SelectionBuilder builder = new SelectionBuilder();
        final int uriMatch = URI_MATCHER.match(uri);

        switch(uriMatch) {

            case BUS_LINES:
                // bus_lines is joined with type_of_lines so each line carries its type text. _id
                // and type_id exist in both tables, so both are mapped to bus_lines to avoid
                // ambiguous column names.
                builder.table(DatabaseHelper.Tables.BUS_LINES_WITH_TYPE_OF_LINES)
                        .mapToTable(BusMadridContract.BusLines._ID, DatabaseHelper.Tables.BUS_LINES)
                        .mapToTable(DatabaseHelper.ColumnsBusLines.TYPE_ID, DatabaseHelper.Tables.BUS_LINES);
                break;

            case BUS_LINES_ID:
                // For bus_lines/42, segment "42" is compared with line_id, not with the _id row
                // key.
                final String lineId = BusMadridContract.BusLines.getLineIdFromUri(uri);
                builder.table(DatabaseHelper.Tables.BUS_LINES_WITH_TYPE_OF_LINES)
                        .mapToTable(BusMadridContract.BusLines._ID, DatabaseHelper.Tables.BUS_LINES)
                        .mapToTable(DatabaseHelper.ColumnsBusLines.TYPE_ID, DatabaseHelper.Tables.BUS_LINES)
                        .where(DatabaseHelper.ColumnsBusLines.LINE_ID + "=?", new String[]{lineId});
                break;

            case BUS_LINES_TYPE_OF_LINE:
                builder.table(DatabaseHelper.Tables.BUS_LINES_WITH_TYPE_OF_LINES)
                        .mapToTable(BusMadridContract.BusLines._ID, DatabaseHelper.Tables.BUS_LINES)
                        .mapToTable(DatabaseHelper.ColumnsBusLines.TYPE_ID, DatabaseHelper.Tables.BUS_LINES);
                break;

            case BUS_LINES_TYPE_OF_LINE_WITH_ROUTES:
                // routes_number is a correlated subquery that counts the routes rows whose line_id
                // equals the line's. A line with two routes yields 2, and a line with none yields
                // 0.
                builder.table(DatabaseHelper.Tables.BUS_LINES_WITH_TYPE_OF_LINES)
                        .map(BusMadridContract.BusLines.ROUTES_NUMBER, "(SELECT COUNT(*) FROM " +
                                DatabaseHelper.Tables.ROUTES + " WHERE " +
                                DatabaseHelper.Tables.ROUTES + "." + DatabaseHelper.ColumnsRoutes.LINE_ID +
                                " = " + DatabaseHelper.Tables.BUS_LINES + "." + DatabaseHelper.ColumnsBusLines.LINE_ID + ")")
                        .mapToTable(BusMadridContract.BusLines._ID, DatabaseHelper.Tables.BUS_LINES)
                        .mapToTable(DatabaseHelper.ColumnsBusLines.TYPE_ID, DatabaseHelper.Tables.BUS_LINES);
                break;

            case BUS_STOPS:
                // Plain bus_stops table with no filter. BUS_STOPS_WITH_BUS_LINES below reads the
                // same table in the same way.
                builder.table(DatabaseHelper.Tables.BUS_STOPS);
                break;

            case BUS_STOPS_ID:
                final String busStopNumber = BusMadridContract.BusStops.getBusStopNumberFromUri(uri);
                builder.table(DatabaseHelper.Tables.BUS_STOPS)
                        .where(DatabaseHelper.ColumnsBusStops.BUS_STOP_NUMBER + "=?", new String[] {busStopNumber});
                break;

            case BUS_STOPS_WITH_BUS_LINES:
                builder.table(DatabaseHelper.Tables.BUS_STOPS);
                break;

            case BUS_LINES_BUS_STOPS_BY_BUS_STOP_NUMBER:
                // getLastPathSegment is used because segment 1 of bus_lines/bus_stops/1234 is
                // "bus_stops"; this call returns "1234".
                final String stopNumber = uri.getLastPathSegment();

                // Joins lines to their routes, routes to the stops they pass, and lines to their
                // type. The where clause below needs a matching stop in routes_with_bus_stops, so
                // lines with no route through that stop drop out despite the outer joins. A line
                // that passes the stop on two routes produces two joined rows.
                String busLineTypeOfLineRoutes = DatabaseHelper.Tables.BUS_LINES + " LEFT OUTER JOIN " +
                        DatabaseHelper.Tables.ROUTES + " ON " +
                        DatabaseHelper.Tables.BUS_LINES + "." + DatabaseHelper.ColumnsBusLines.LINE_ID + "=" +
                        DatabaseHelper.Tables.ROUTES + "." + DatabaseHelper.ColumnsRoutes.LINE_ID +
                        // Left Outer Join
                        " LEFT OUTER JOIN " + DatabaseHelper.Tables.ROUTES_WITH_BUS_STOPS + " ON " +
                        DatabaseHelper.Tables.ROUTES + "." + DatabaseHelper.ColumnsRoutes.ROUTE_ID + "=" +
                        DatabaseHelper.Tables.ROUTES_WITH_BUS_STOPS + "." + DatabaseHelper.ColumnsRoutesWithBusStops.ROUTE_ID +
                        // Left Outer Join
                        " LEFT OUTER JOIN " + DatabaseHelper.Tables.TYPE_OF_LINES + " ON " +
                        DatabaseHelper.Tables.BUS_LINES + "." + DatabaseHelper.ColumnsBusLines.TYPE_ID + " = " +
                        DatabaseHelper.Tables.TYPE_OF_LINES + "." + DatabaseHelper.ColumnsTypeOfLines.TYPE_ID;

                // _id, line_id and type_id occur in more than one joined table, so these, together
                // with line_number and order_number, are pinned to bus_lines. routes_number is the
                // same per-line count as in BUS_LINES_TYPE_OF_LINE_WITH_ROUTES.
                builder.table(busLineTypeOfLineRoutes)
                        .map(BusMadridContract.BusLines.ROUTES_NUMBER, "(SELECT COUNT(*) FROM " +
                                DatabaseHelper.Tables.ROUTES + " WHERE " +
                                DatabaseHelper.Tables.ROUTES + "." + DatabaseHelper.ColumnsRoutes.LINE_ID +
                                " = " + DatabaseHelper.Tables.BUS_LINES + "." + DatabaseHelper.ColumnsBusLines.LINE_ID + ")")
                        .mapToTable(BusMadridContract.BusLines._ID, DatabaseHelper.Tables.BUS_LINES)
                        .mapToTable(DatabaseHelper.ColumnsBusLines.LINE_ID, DatabaseHelper.Tables.BUS_LINES)
                        .mapToTable(DatabaseHelper.ColumnsBusLines.LINE_NUMBER, DatabaseHelper.Tables.BUS_LINES)
                        .mapToTable(DatabaseHelper.ColumnsBusLines.ORDER_NUMBER, DatabaseHelper.Tables.BUS_LINES)
                        .mapToTable(DatabaseHelper.ColumnsBusLines.TYPE_ID, DatabaseHelper.Tables.BUS_LINES)
                        .where(DatabaseHelper.Tables.ROUTES_WITH_BUS_STOPS + "." + DatabaseHelper.ColumnsRoutesWithBusStops.BUS_STOP_NUMBER + "=?", new String[]{stopNumber});
                break;

            case BUS_LINES_ID_BUS_STOPS:
                // Path segment 1 of bus_lines/42/bus_stops is the line id "42".
                final String busLineId = BusMadridContract.BusLinesWithBusStops.getLineIdFromUri(uri);

                // Starts from bus_stops so each row carries the stop's details, joined on
                // bus_stop_number to the link table. The line filter then keeps only the stops
                // linked to that line.
                String busLineWithBusStopTable = DatabaseHelper.Tables.BUS_STOPS + " LEFT OUTER JOIN " +
                        DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS + " ON " +
                        DatabaseHelper.Tables.BUS_STOPS + "." + DatabaseHelper.ColumnsBusStops.BUS_STOP_NUMBER + " = " +
                        DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS + "." + DatabaseHelper.ColumnsBusLinesWithBusStops.BUS_STOP_NUMBER;

                // _id and bus_stop_number exist in both bus_stops and the link table, so these,
                // along with line_id, are mapped to the link table.
                builder.table(busLineWithBusStopTable)
                            .mapToTable(BusMadridContract.BusLinesWithBusStops._ID, DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS)
                            .mapToTable(DatabaseHelper.ColumnsBusLinesWithBusStops.BUS_STOP_NUMBER, DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS)
                            .mapToTable(DatabaseHelper.ColumnsBusLinesWithBusStops.LINE_ID, DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS)
                            .where(DatabaseHelper.ColumnsBusLinesWithBusStops.LINE_ID + "=?", new String[]{busLineId});
                break;

            case BUS_STOPS_ID_BUS_LINES:
                // Reads path segment 1, which is the stop number in bus_stops/1234/bus_lines.
                final String busStopNum = BusMadridContract.BusLinesWithBusStops.getBusStopNumberFromUri(uri);

                // Reuses the variable declared in the previous case, since all cases of one switch
                // share a single scope.
                busLineWithBusStopTable = DatabaseHelper.Tables.BUS_LINES + " LEFT OUTER JOIN " +
                        DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS + " ON " +
                        DatabaseHelper.Tables.BUS_LINES + "." + DatabaseHelper.ColumnsBusLines.LINE_ID + " = " +
                        DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS + "." + DatabaseHelper.ColumnsBusLinesWithBusStops.LINE_ID;

                builder.table(busLineWithBusStopTable)
                        .where(DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS + "." + DatabaseHelper.ColumnsBusLinesWithBusStops.BUS_STOP_NUMBER + "=?", new String[]{busStopNum});
                break;

            case FAVORITE_BUS_STOPS:
                // Favourites are joined to bus_stops on the stop number so each favourite carries
                // the stop's details. The outer join keeps a favourite whose stop row is missing,
                // with null stop columns.
                builder.table(DatabaseHelper.Tables.FAVORITE_BUS_STOPS_WITH_BUS_STOPS)
                        .mapToTable(BusMadridContract.FavoriteBusStops._ID, DatabaseHelper.Tables.FAVORITE_BUS_STOPS)
                        .mapToTable(DatabaseHelper.ColumnsFavoriteBusStops.FAVORITE_BUS_STOP, DatabaseHelper.Tables.FAVORITE_BUS_STOPS);
                break;

            case FAVORITE_BUS_STOPS_ID:
                // The id in favorite_bus_stops/1234 is a stop number, the same value insert uses
                // to build its result Uri.
                final String favoriteBusStopId = BusMadridContract.FavoriteBusStops.getIdFromUri(uri);
                builder.table(DatabaseHelper.Tables.FAVORITE_BUS_STOPS_WITH_BUS_STOPS)
                        .mapToTable(BusMadridContract.FavoriteBusStops._ID, DatabaseHelper.Tables.FAVORITE_BUS_STOPS)
                        .mapToTable(DatabaseHelper.ColumnsFavoriteBusStops.FAVORITE_BUS_STOP, DatabaseHelper.Tables.FAVORITE_BUS_STOPS)
                        .where(DatabaseHelper.ColumnsFavoriteBusStops.FAVORITE_BUS_STOP + "=?", new String[]{favoriteBusStopId});
                break;

            case ROUTES_BY_LINE_ID:
                // In routes/<n>, n is a line id, so this lists every route of that line rather
                // than one route.
                final String routesLineId = BusMadridContract.Routes.getIdFromUri(uri);
                builder.table(DatabaseHelper.Tables.ROUTES)
                        .where(DatabaseHelper.ColumnsRoutes.LINE_ID + "=?", new String[]{routesLineId});
                break;

            case ROUTES_WITH_BUS_STOPS_BY_ID:
                final String routeId = BusMadridContract.RoutesWithBusStops.getIdFromUri(uri);

                // Stops are joined to the route-stop links, and the route filter keeps only the
                // stops on that route.
                String routeWithBusStopsTable = DatabaseHelper.Tables.BUS_STOPS + " LEFT OUTER JOIN " +
                        DatabaseHelper.Tables.ROUTES_WITH_BUS_STOPS + " ON " +
                        DatabaseHelper.Tables.BUS_STOPS + "." + DatabaseHelper.ColumnsBusStops.BUS_STOP_NUMBER + " = " +
                        DatabaseHelper.Tables.ROUTES_WITH_BUS_STOPS + "." + DatabaseHelper.ColumnsRoutesWithBusStops.BUS_STOP_NUMBER;

                builder.table(routeWithBusStopsTable)
                        .mapToTable(BusMadridContract.RoutesWithBusStops._ID, DatabaseHelper.Tables.ROUTES_WITH_BUS_STOPS)
                        .mapToTable(DatabaseHelper.ColumnsRoutesWithBusStops.BUS_STOP_NUMBER, DatabaseHelper.Tables.ROUTES_WITH_BUS_STOPS)
                        .where(DatabaseHelper.ColumnsRoutesWithBusStops.ROUTE_ID + "=?", new String[]{routeId});
                break;

            default:
                throw new UnsupportedOperationException("Uri no reconocida: " + uri);
        }

        return builder;
    }

    /**
     * Método encargado de construir sentencias para borrar y modificar elementos en la BBDD.
     * @param uri Uri de la petición.
     * @return SelectionBuilder con nombre de la tabla y la uri
     */
    private SelectionBuilder buildModifyQuery(Uri uri) {
        // Each case names one plain table, since SQLiteDatabase updates and deletes target a
        // single table rather than a join string.
        SelectionBuilder builder = new SelectionBuilder();
        final String lineId;
        final int uriMatch = URI_MATCHER.match(uri);

        switch(uriMatch) {
            case BUS_LINES:
                builder.table(DatabaseHelper.Tables.BUS_LINES);
                break;

            case BUS_LINES_ID:
                // For bus_lines/42, the change is limited to the row whose line_id is 42.
                lineId = BusMadridContract.BusLines.getLineIdFromUri(uri);
                builder.table(DatabaseHelper.Tables.BUS_LINES)
                        .where(DatabaseHelper.ColumnsBusLines.LINE_ID + "=?", new String[]{lineId});
                break;

            case BUS_STOPS:
                builder.table(DatabaseHelper.Tables.BUS_STOPS);
                break;

            case BUS_STOPS_ID:
                // Filters on bus_stop_number, not on _id, so bus_stops/1234 affects the stop
                // numbered 1234.
                final String busStopNumber = BusMadridContract.BusStops.getBusStopNumberFromUri(uri);
                builder.table(DatabaseHelper.Tables.BUS_STOPS).where(DatabaseHelper.ColumnsBusStops.BUS_STOP_NUMBER + "=?", new String[]{busStopNumber});
                break;

            case BUS_LINES_BUS_STOPS:
                builder.table(DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS);
                break;

            case BUS_LINES_BUS_STOPS_ID:
                final String lineIdBusStop = BusMadridContract.BusLinesWithBusStops.getLineIdFromUri(uri);
                builder.table(DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS).where(DatabaseHelper.ColumnsBusLinesWithBusStops.LINE_ID + "=?", new String[]{lineIdBusStop});
                break;

            case BUS_LINES_BUS_STOPS_ID2:
                final String busStopIdLine = BusMadridContract.BusLinesWithBusStops.getBusStopNumberFromUri(uri);
                builder.table(DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS).where(DatabaseHelper.ColumnsBusLinesWithBusStops.BUS_STOP_NUMBER + "=?", new String[]{busStopIdLine});
                break;

            case FAVORITE_BUS_STOPS:
                builder.table(DatabaseHelper.Tables.FAVORITE_BUS_STOPS);
                break;

            case FAVORITE_BUS_STOPS_ID:
                // Filters on the stop number, so deleting favorite_bus_stops/1234 removes stop
                // 1234 from the favourites.
                final String favoriteBusStopId = BusMadridContract.FavoriteBusStops.getIdFromUri(uri);
                builder.table(DatabaseHelper.Tables.FAVORITE_BUS_STOPS)
                        .where(DatabaseHelper.ColumnsFavoriteBusStops.FAVORITE_BUS_STOP + "=?", new String[]{favoriteBusStopId});
                break;

            case TYPE_OF_LINES:
                builder.table(DatabaseHelper.Tables.TYPE_OF_LINES);
                break;

            case TYPE_OF_LINES_BY_TYPE_ID:
                // The text segment accepted by the * pattern is compared with the type_of_line
                // column, so type_of_lines/X affects rows whose type_of_line is X.
                final String typeOfLineId = BusMadridContract.TypeOfLines.getIdFromUri(uri);
                builder.table(DatabaseHelper.Tables.TYPE_OF_LINES)
                        .where(DatabaseHelper.ColumnsTypeOfLines.TYPE_OF_LINE + "=?", new String[]{typeOfLineId});
                break;

            default:
                throw new UnsupportedOperationException("Uri no reconocida: " + uri);
        }

        return builder;
    }
}
