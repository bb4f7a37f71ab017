package com.alnoria.android.busmadrid.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Public URIs and helpers for the provider. All paths sit under one authority, and the tables'
 * names double as first path segments.
 */
public class BusMadridContract {

    /**
     * The authority must match the one registered in BusMadridProvider.buildUriMatcher.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.example.android.busmadrid");

    /**
     * Clase controlador del contrato de la tabla de Bus Lines
     */
    public static class BusLines implements BaseColumns {

        /*Path de la Uri base */
        public static final Uri CONTENT_URI = BusMadridContract.CONTENT_URI.buildUpon().appendPath(DatabaseHelper.Tables.BUS_LINES).build();

        /*Sub-Path que se agregará para el acceso al recurso de la tabla */
        public static final String SUB_PATH_TYPE_OF_LINE = "type_of_lines";
        public static final String SUB_PATH_ROUTES = "routes";
        public static final String SUB_PATH_BUS_STOPS = "bus_stops";
        public static final String SUB_PATH_WITH = "with";

        /**
         * Alias de la columna con el número de recorridos de cada línea de autobús.
         */
        public static final String ROUTES_NUMBER = "routes_number";

        /**
         * Método que devuelve la uri para acceder a las líneas de autobús
         * que pasan por una determinada parada de autobús.
         *
         * Nota: Este uri solo sirve a la hora de hacer una consulta.
         * @param busStopNumber Número de la parada de autobús
         * @return Uri con el path de acceso
         */
        public static Uri getBusLinesUriForBusStop(int busStopNumber) {
            return CONTENT_URI.buildUpon().appendPath(SUB_PATH_BUS_STOPS).appendPath(""+busStopNumber).build();
        }

        /**
         * Método que devuelve la uri para acceso a las líneas de autobús agrupadas
         * por tipo de línea junto con el número de recorridos que hay.
         * @return Uri con el path de acceso
         */
        public static Uri getRoutesOfTypeUri() {
            // Builds bus_lines/type_of_lines/with/routes. It must stay in step with
            // BUS_LINES_TYPE_OF_LINE_WITH_ROUTES in the matcher.
            return CONTENT_URI.buildUpon().appendPath(SUB_PATH_TYPE_OF_LINE).appendPath(SUB_PATH_WITH)
                    .appendPath(SUB_PATH_ROUTES).build();
        }

        /**
         * Método que devuelve el id de la línea a partir de la Uri
         * @param busLineUri Uri con el path de acceso
         * @return String con el id de la línea
         */
        public static String getLineIdFromUri(Uri busLineUri) {
            // The authority is not a path segment, so index 1 is the segment after bus_lines. A
            // URI with a single segment throws IndexOutOfBoundsException.
            return busLineUri.getPathSegments().get(1);
        }
    }

    public static class BusStops implements BaseColumns {

        /*Path de la Uri base */
        public static final Uri CONTENT_URI = BusMadridContract.CONTENT_URI.buildUpon().appendPath(DatabaseHelper.Tables.BUS_STOPS).build();

        /*Sub-Path que se agregará para el acceso al recurso de la tabla */
        public static final String SUB_PATH_BUS_LINES = "bus_lines";
        public static final String SUB_PATH_WITH = "with";

        /**
         * Método que a partir de la uri con el path de acceso a las líneas
         * de autobús es estudiado y devuelve el identificador de la parada
         * @param busStopNumberUri URi con el path de acceso a la linea de autobús
         * @return String con el identificador de la parada de autobús de la URi
         */
        public static String getBusStopNumberFromUri(Uri busStopNumberUri) {
            // Works for both bus_stops/1234 and bus_stops/1234/bus_lines, giving "1234".
            return busStopNumberUri.getPathSegments().get(1);
        }

        /**
         * Método encargado de devolver el Uri para acceder a las líneas de
         * autobus que pasan por la parada.
         * @return Uri con el path de acceso a las líneas de autobús.
         */
        public static Uri getBusLinesUri() {
            // Builds bus_stops/with/bus_lines, matched as BUS_STOPS_WITH_BUS_LINES.
            return CONTENT_URI.buildUpon().appendPath(SUB_PATH_WITH).appendPath(SUB_PATH_BUS_LINES).build();
        }
    }

    /**
     * Clase controlador del contrato de la tabla de Bus Line With Bus Stop
     */
    public static class BusLinesWithBusStops implements BaseColumns {

        /*Path de la Uri base */
        public static final Uri CONTENT_URI = BusMadridContract.CONTENT_URI.buildUpon().appendPath(
                                    DatabaseHelper.Tables.BUS_LINES_WITH_BUS_STOPS).build();

        /*Sub-Path que se agregará para el acceso al recurso de la tabla */
        private static final String SUB_PATH_BUS_STOPS = "bus_stops";
        private static final String SUB_PATH_BUS_LINES = "bus_lines";

        public static final Uri BUS_STOPS_URI = CONTENT_URI.buildUpon().appendPath(SUB_PATH_BUS_STOPS).build();
        public static final Uri BUS_LINES_URI = CONTENT_URI.buildUpon().appendPath(SUB_PATH_BUS_LINES).build();

        /**
         * Método que a partir de la uri con el path de acceso a las paradas
         * de autobús es estudiado y devuelve el identificador de la línea de autobús
         * la cual se está buscando las paradas de autobús
         * @param busLineUri URi con el path de acceso a la linea de autobús
         * @return String con el identificador de la linea de autobús
         */
        public static String getLineIdFromUri(Uri busLineUri) {
            // For bus_lines/7/bus_stops this returns "7". The provider also uses it on
            // bus_lines_with_bus_stops paths.
            return busLineUri.getPathSegments().get(1);
        }

        /**
         * Método que a partir de la uri con el path de acceso a las paradas
         * de autobús es estudiado y devuelve el identificador de la parada de autobús
         * la cual se está buscando las líneas de autobús
         * @param busStopNumberUri URi con el path de acceso a la parada de autobús
         * @return String con el identificador de la parada de autobús
         */
        public static String getBusStopNumberFromUri(Uri busStopNumberUri) {
            return busStopNumberUri.getPathSegments().get(1);
        }
    }

    /**
     * Clase controlador del contrato de la tabla de Favorite Bus Stops
     */
    public static class FavoriteBusStops implements BaseColumns {

        /* Path de la Uri base */
        public static final Uri CONTENT_URI = BusMadridContract.CONTENT_URI.buildUpon().appendPath(DatabaseHelper.Tables.FAVORITE_BUS_STOPS).build();

        /**
         * Takes the bus stop number, which is how the provider keys favourites, not the row _id.
         */
        public static Uri getUriForId(int busStopId) {
            return CONTENT_URI.buildUpon().appendPath("" + busStopId).build();
        }

        public static String getIdFromUri(Uri busStopId) {
            return busStopId.getPathSegments().get(1);
        }
    }

    /**
     * Clase controlador del contrato de la tabla de Type Of Lines
     */
    public static class TypeOfLines implements BaseColumns {

        public static final Uri CONTENT_URI = BusMadridContract.CONTENT_URI.buildUpon().appendPath(DatabaseHelper.Tables.TYPE_OF_LINES).build();

        /**
         * Método que a partir del Uri pasado como parámetro extrae el identificador
         * del tipo de línea
         * @param typeOfLinesUri Uri con path de acceso
         * @return String con el identificador
         */
        public static String getIdFromUri(Uri typeOfLinesUri) {
            return typeOfLinesUri.getPathSegments().get(1);
        }
    }

    /**
     * Clase controlador del contrato de la tabla de Routes
     */
    public static class Routes implements BaseColumns {

        /*Path de la Uri base */
        public static Uri CONTENT_URI = BusMadridContract.CONTENT_URI.buildUpon().appendPath(DatabaseHelper.Tables.ROUTES).build();

        /**
         * The provider reads this number as a line id and returns all routes of that line.
         */
        public static Uri getUriForId(int routeLineId) {
            return CONTENT_URI.buildUpon().appendPath("" + routeLineId).build();
        }

        public static String getIdFromUri(Uri routeId) {
            return routeId.getPathSegments().get(1);
        }
    }

    /**
     * Clase controlador del contrato de la tabla de Routes with Bus Stops
     */
    public static class RoutesWithBusStops implements BaseColumns {

        /*Path de la Uri base */
        public static Uri CONTENT_URI = BusMadridContract.CONTENT_URI.buildUpon().appendPath(DatabaseHelper.Tables.ROUTES_WITH_BUS_STOPS).build();

        /**
         * The provider reads this number as a route id.
         */
        public static Uri getUriForId(int routeId) {
            return CONTENT_URI.buildUpon().appendPath("" + routeId).build();
        }

        public static String getIdFromUri(Uri routeId) {
            return routeId.getPathSegments().get(1);
        }
    }
}
