/*
 * Creates and fills the SQLite database behind the provider. onCreate builds the tables and then
 * runs the SQL statements stored in the asset files, and onUpgrade drops the catalogue tables and
 * calls onCreate again. The nested Tables interface holds table names, join strings read by the
 * provider and CREATE statements. The Columns interfaces hold the column names that both the
 * schema and the provider use. The context kept by the constructor serves only to open the assets
 * while the database is created.
 */
package com.alnoria.android.busmadrid.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alnoria.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final static String TAG = DatabaseHelper.class.getName();
    private final static String DATABASE_NAME = "busmadrid.db";
    /**
     * Raising this number makes the next open call onUpgrade, which rebuilds the catalogue tables
     * and reloads them from the assets.
     */
    private final static int DATABASE_VERSION = 23;

    /**
     * Loaded in this order, which follows the REFERENCES clauses: type_of_lines before bus_lines,
     * bus_lines before routes, and bus_stops and routes before routes_with_bus_stops.
     */
    private final static String[] ASSET_FILES = {"type_of_lines.sql", "bus_lines.sql", "bus_stops.sql", "routes.sql", "routes_with_bus_stops.sql"};

    /**
     * Kept for loadAssetData, which needs it to open the asset files.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction on first open, so the new tables and
        // the loaded rows are committed together.
        db.execSQL(Tables.BUS_LINES_CREATE);
        db.execSQL(Tables.BUS_STOPS_CREATE);
        db.execSQL(Tables.FAVORITE_BUS_STOPS_CREATE);
        db.execSQL(Tables.TYPE_OF_LINES_CREATE);
        db.execSQL(Tables.ROUTES_CREATE);
        db.execSQL(Tables.ROUTES_WITH_BUS_STOPS_CREATE);
        // Must run after the CREATE statements, because the asset statements write into these
        // tables.
        loadAssetData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, "Actualizando version de BBDD. OldVersion: "+oldVersion+". NewVersion: "+newVersion);

        // favorite_bus_stops is not dropped, and its CREATE uses IF NOT EXISTS, so the onCreate
        // call below keeps the user's favourites while the dropped tables are rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.BUS_LINES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.BUS_STOPS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TYPE_OF_LINES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ROUTES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ROUTES_WITH_BUS_STOPS);

        // Reuses onCreate, so an upgrade from any older version ends in the same freshly loaded
        // state as a new install.
        onCreate(db);
    }

    /**
     * Ejecuta las sentencias SQL de los ficheros de assets, una por línea,
     * hasta encontrar la primera línea vacía de cada fichero.
     */
    private void loadAssetData(SQLiteDatabase db) {
        InputStream inputStream = null;

        try {
            for (int i = 0; i < ASSET_FILES.length; i++) {
                // AssetManager.open throws for a missing file, and the catch below turns that into
                // an SQLException.
                inputStream = context.getAssets().open(ASSET_FILES[i]);

                if (inputStream != null) {
                    // Decodes each file as UTF-8 so non-ASCII text in the statements is read
                    // correctly.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));

                    String sql = reader.readLine();

                    // isEmpty is also true for the null that readLine returns at end of file, so a
                    // file with no blank line runs to its last line. Each line must hold one
                    // complete statement, since execSQL runs a single statement.
                    while (!TextUtils.isEmpty(sql)) {
                        db.execSQL(sql);
                        sql = reader.readLine();
                    }
                    // Closing the reader also closes this file's stream before the loop opens the
                    // next one.
                    reader.close();
                }
            }

        } catch (Exception exception) {
            // An error stops all remaining lines and files. It is thrown on, so onCreate fails,
            // its transaction is rolled back and no version is recorded: the next open loads the
            // catalogue again.
            Logger.error(TAG, "Error al cargar los datos en la BBDD: " + exception);
            throw new SQLException("Error al cargar los datos en la BBDD", exception);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException inputException) {
                Logger.error(TAG, "Error al cerrar el Stream de datos: " + inputException);
            }
        }
    }

    /**
     * Clase interfaz que contendrá el conjunto de elementos que
     * operan con la definición de las tablas.
     */
    interface Tables {
        /**
         * These table names are also the first path segments matched by the provider and built by
         * the contract, so renaming one changes both the schema and the Uris.
         */
        static final String BUS_LINES = "bus_lines";
        static final String BUS_STOPS = "bus_stops";

        /**
         * Join string that the provider uses as the table for bus line reads. The Tables. prefix
         * lets it refer to constants declared further down, which are compile-time constants.
         */
        static final String BUS_LINES_WITH_TYPE_OF_LINES = BUS_LINES +
                " LEFT OUTER JOIN " +
                Tables.TYPE_OF_LINES + " ON " + Tables.BUS_LINES + "." + ColumnsBusLines.TYPE_ID +
                " = " + Tables.TYPE_OF_LINES + "." + ColumnsTypeOfLines.TYPE_ID;

        /**
         * Outer join, so a favourite whose stop number is absent from bus_stops still appears,
         * with null stop columns.
         */
        static final String FAVORITE_BUS_STOPS_WITH_BUS_STOPS = Tables.FAVORITE_BUS_STOPS +
                                    " LEFT OUTER JOIN " + BUS_STOPS + " ON " +
                                    Tables.FAVORITE_BUS_STOPS + "." + ColumnsFavoriteBusStops.FAVORITE_BUS_STOP + " = " +
                                    BUS_STOPS + "." + ColumnsBusStops.BUS_STOP_NUMBER;

        static final String FAVORITE_BUS_STOPS = "favorite_bus_stops";
        static final String BUS_LINES_WITH_BUS_STOPS = "bus_lines_with_bus_stops";

        static final String TYPE_OF_LINES = "type_of_lines";

        static final String ROUTES = "routes";
        static final String ROUTES_WITH_BUS_STOPS = "routes_with_bus_stops";

        /**
         * line_id is the UNIQUE key that routes and the provider's Uris refer to, separate from
         * the _id row key.
         */
        static final String BUS_LINES_CREATE = "CREATE TABLE " + BUS_LINES + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ColumnsBusLines.LINE_ID + " INTEGER NOT NULL UNIQUE, " +
                ColumnsBusLines.LINE_NAME + " TEXT NOT NULL, " +
                ColumnsBusLines.LINE_NUMBER + " TEXT NOT NULL, " +
                ColumnsBusLines.ORDER_NUMBER + " INTEGER NOT NULL, " +
                ColumnsBusLines.TYPE_ID + " INTEGER NOT NULL REFERENCES " + Tables.TYPE_OF_LINES + "(" + ColumnsTypeOfLines.TYPE_ID + ")"
                + ");";

        static final String BUS_STOPS_CREATE = "CREATE TABLE " + BUS_STOPS + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ColumnsBusStops.BUS_STOP_NUMBER + " INTEGER NOT NULL UNIQUE, " +
                ColumnsBusStops.BUS_STOP_NAME + " TEXT NOT NULL, " +
                ColumnsBusStops.BUS_STOP_LATITUDE + " DOUBLE NOT NULL, " +
                ColumnsBusStops.BUS_STOP_LONGITUDE + " DOUBLE NOT NULL, " +
                ColumnsBusStops.BUS_LINES + " TEXT" +
                ");";

        /**
         * IF NOT EXISTS lets onCreate run again from onUpgrade without failing on this table,
         * which the upgrade keeps.
         */
        static final String FAVORITE_BUS_STOPS_CREATE = "CREATE TABLE IF NOT EXISTS " + FAVORITE_BUS_STOPS +
                " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ColumnsFavoriteBusStops.FAVORITE_BUS_STOP + " INTEGER NOT NULL UNIQUE REFERENCES " +
                BUS_STOPS + "(" + ColumnsBusStops.BUS_STOP_NUMBER + ")" +
                ");";

        static final String TYPE_OF_LINES_CREATE = "CREATE TABLE " + Tables.TYPE_OF_LINES +
                " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ColumnsTypeOfLines.TYPE_ID + " INTEGER NOT NULL UNIQUE, " +
                ColumnsTypeOfLines.TYPE_OF_LINE + " TEXT NOT NULL" +
                ");";

        static final String ROUTES_CREATE = "CREATE TABLE " + Tables.ROUTES +
                " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ColumnsRoutes.ROUTE_ID + " INTEGER NOT NULL UNIQUE, " +
                ColumnsRoutes.ROUTE_NAME + " TEXT NOT NULL, " +
                ColumnsRoutes.LINE_ID + " INTEGER NOT NULL REFERENCES " + BUS_LINES + "(" + ColumnsBusLines.LINE_ID + ")" +
                ");";

        /**
         * Link table with one row per route and stop and no UNIQUE constraint, so a stop may
         * appear on many routes and a route may list many stops.
         */
        static final String ROUTES_WITH_BUS_STOPS_CREATE = "CREATE TABLE " + Tables.ROUTES_WITH_BUS_STOPS +
                " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ColumnsRoutesWithBusStops.ROUTE_ID + " INTEGER NOT NULL REFERENCES " + Tables.ROUTES + "(" + ColumnsRoutes.ROUTE_ID + ")," +
                ColumnsRoutesWithBusStops.BUS_STOP_NUMBER + " TEXT NOT NULL REFERENCES " + BUS_STOPS + "(" + ColumnsBusStops.BUS_STOP_NUMBER + ")" +
                ");";
    }

    interface ColumnsBusLines {

        static final String LINE_ID = "line_id";

        static final String LINE_NAME = "line_name";

        static final String LINE_NUMBER = "line_number";

        static final String ORDER_NUMBER = "order_number";

        static final String TYPE_ID = "type_id";

    }

    interface ColumnsBusStops {

        static final String BUS_STOP_NUMBER = "bus_stop_number";

        static final String BUS_STOP_NAME = "bus_stop_name";

        static final String BUS_STOP_LATITUDE = "bus_stop_latitude";

        static final String BUS_STOP_LONGITUDE = "bus_stop_longitude";

        static final String BUS_LINES = "lines";

    }

    interface ColumnsBusLinesWithBusStops {

        static final String LINE_ID = "line_id";

        static final String BUS_STOP_NUMBER = "bus_stop_number";

    }

    interface ColumnsFavoriteBusStops {

        static final String FAVORITE_BUS_STOP = "favorite_bus_stop";

    }

    interface ColumnsTypeOfLines {

        static final String TYPE_ID = "type_id";

        static final String TYPE_OF_LINE = "type_of_line";

    }

    interface ColumnsRoutes {

        static final String ROUTE_ID = "route_id";

        static final String ROUTE_NAME = "route_name";

        /**
         * Same text as ColumnsBusLines.LINE_ID, which is why the provider's joins qualify line_id
         * with a table name.
         */
        static final String LINE_ID = "line_id";

    }

    interface ColumnsRoutesWithBusStops {

        static final String ROUTE_ID = "route_id";

        static final String BUS_STOP_NUMBER = "bus_stop_number";

    }
}
