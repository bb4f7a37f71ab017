/*
 * Shows the bus stops near the device's last known location, both as markers on a Google map and
 * as a sorted list, and opens the estimated-times screen for a stop tapped in either. After the
 * location permission check, startLocationUpdates asks for the map and connects the Play services
 * client. onConnected then reads the last location and restarts loader 0 with it, and
 * onCreateLoader turns that point into a latitude/longitude box query. The cursor reaches
 * updateNearbyStops, which waits for the map; buildStopList then redraws the markers, fills
 * markerStops and computes distances, and the adapter shows the list. markerStops is shared by the
 * info window adapter and the info window click listener, while pull-to-refresh repeats the
 * location read and the loader restart.
 */
package com.alnoria.android.busmadrid.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.alnoria.util.Logger;
import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.model.NearestBusStop;
import com.alnoria.android.busmadrid.database.BusMadridContract;
import com.alnoria.android.busmadrid.settings.MapSettings;
import com.alnoria.android.busmadrid.ui.activities.BusLinesEstimatedTimeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself the loader callbacks, refresh listener, client callbacks, info window
 * adapter and map-ready callback, so each registration below passes this.
 */
public class BusStopMapFragment extends Fragment
        implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.InfoWindowAdapter,
        OnMapReadyCallback {
    private static final String LOG_TAG = BusStopMapFragment.class.getSimpleName();

    private TextView emptyView;
    private ProgressBar loadingProgress;
    private ListView listView;
    private SwipeRefreshLayout swipeContainer;
    private NearestStopsAdapter adapter;
    private MapView mapView;
    private GoogleMap googleMap;

    /**
     * Set by onConnected and onRefresh, cleared in onPause and read by updateNearbyStops, which
     * uses it as the origin for distances and for the final camera move.
     */
    private Location lastLocation;
    GoogleApiClient googleApiClient;

    /**
     * Links each marker drawn by buildStopList to its stop, so that a tapped info window or the
     * info window contents can find the stop behind a marker.
     */
    private Map<Marker, NearestBusStop> markerStops;
    /**
     * Inflated once by getInfoContents and reused for every marker.
     */
    private View infoWindowView;

    /**
     * Opens the estimated-times screen for the stop behind a tapped info window; a marker with no
     * entry in markerStops gives null and nothing happens.
     */
    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
            NearestBusStop busStop = markerStops.get(marker);
            if (busStop != null) {
                Intent intent = new Intent(getActivity(), BusLinesEstimatedTimeActivity.class);
                // The extra keys are the same two used by the list click, so both paths open the
                // screen with the same stop number and name.
                intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", busStop.getNumber());
                intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName", busStop.getName());
                BusStopMapFragment.this.startActivity(intent);
            }
        }
    };

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // MapView needs each lifecycle call forwarded by its host: onCreate in onCreateView, then
        // onResume, onPause, onDestroy, onSaveInstanceState and this one.
        mapView.onLowMemory();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // With raw LoaderCallbacks the result arrives as Object; the only loader created is the
        // CursorLoader from onCreateLoader, so the cast to Cursor holds.
        updateNearbyStops(loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflating the layout for this fragment
        View rootView = inflater.inflate(R.layout.map_fragment, container, false);

        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loadingList);
        listView = (ListView) rootView.findViewById(R.id.list);
        mapView = (MapView) rootView.findViewById(R.id.map);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        TextView header = (TextView) rootView.findViewById(R.id.header_list_view);
        header.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"));

        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.color_primary);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Paradas cercanas");

        //initialize the google play services
        MapsInitializer.initialize(getActivity());

        mapView.onCreate(savedInstanceState);

        // The client lives in a fragment field, so it is built only once and survives the view
        // being inflated again.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // The adapter starts with a null list, so the list reports zero rows until the first
        // result arrives.
        adapter = new NearestStopsAdapter(getActivity(), R.layout.item_list_bus_stop_nearest, null);
        listView.setAdapter(adapter);



        // The spinner stays visible until updateNearbyStops or onConnected hides it with a result
        // or a message.
        loadingProgress.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Intent intent = new Intent(getActivity(), BusLinesEstimatedTimeActivity.class);
                // getItem returns the NearestBusStop at that position, so the cast matches what the
                // adapter holds.
                NearestBusStop busStop = (NearestBusStop) adapterView.getItemAtPosition(i);
                intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", busStop.getNumber());
                intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName", busStop.getName());
                BusStopMapFragment.this.startActivity(intent);
            }

        });

        // Must exist before any loader result or marker tap, because buildStopList, the click
        // listener and getInfoContents all use it without a null check.
        markerStops = new HashMap<Marker, NearestBusStop>();

        // Both the granted and the denied callback start location updates; onConnected and
        // onMapReady check the permission again and decide whether to show a permission message or
        // the location layer.
        Dexter.withActivity(getActivity())
                .withPermission("android.permission.ACCESS_FINE_LOCATION")
                .withListener(new CompositePermissionListener(new PermissionListener() {


                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        startLocationUpdates();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        startLocationUpdates();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        // Goes on to the system permission prompt without showing a rationale
                        // first.
                        token.continuePermissionRequest();
                    }
                })).check();
    }

    private void startLocationUpdates()
    {
            // The map is requested whatever the Play services result; the client connects only
            // when checkPlayServices reports them available.
            mapView.getMapAsync(this);
            if (checkPlayServices()) {
                googleApiClient.connect();
            }
    }

    @Override
    public void onRefresh() {

        // With the permission held, the refresh reads the location at once; otherwise it asks for
        // the permission first and repeats the same steps in the granted callback.
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            lastLocation = getLastKnownLocation();
            if (lastLocation != null) {

                Bundle bundle = new Bundle();
                bundle.putDouble("latitude", lastLocation.getLatitude());
                bundle.putDouble("longitude", lastLocation.getLongitude());
                // restartLoader drops the previous query and calls onCreateLoader with the new
                // point; the spinner is then stopped by updateNearbyStops.
                getLoaderManager().restartLoader(0, bundle, this);
            } else {
                // Without a location no query runs, so only the spinner is stopped and the current
                // list and markers stay.
                swipeContainer.setRefreshing(false);
            }

        } else {

            Dexter.withActivity(getActivity())
                    .withPermission("android.permission.ACCESS_FINE_LOCATION")
                    .withListener(new CompositePermissionListener(new PermissionListener() {

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {

                            lastLocation = getLastKnownLocation();
                            if (lastLocation != null) {

                                Bundle bundle = new Bundle();
                                bundle.putDouble("latitude", lastLocation.getLatitude());
                                bundle.putDouble("longitude", lastLocation.getLongitude());
                                getLoaderManager().restartLoader(0, bundle, BusStopMapFragment.this);
                            } else {
                                swipeContainer.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {

                            // A denied permission replaces the list area with the permission
                            // message and ends the refresh.
                            loadingProgress.setVisibility(View.GONE);
                            emptyView.setText(R.string.no_location_permission);
                            emptyView.setVisibility(View.VISIBLE);
                            swipeContainer.setRefreshing(false);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    })).check();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

        // A loader result delivered while this is null takes the location-not-found branch in
        // updateNearbyStops until onConnected reads a new location.
        lastLocation = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop disconnects the client. Once startLocationUpdates has asked for the map, it is
        // connected again on return, and onConnected reloads the stops.
        if (googleMap != null && checkPlayServices()) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Disconnect only when connected; onStart connects again once the map exists.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    //Metodod de la interfaz del GoogleMap onMapReadyCallback
    @Override
    public void onMapReady(GoogleMap map) {

        // Stored before the null check, so updateNearbyStops keeps returning early if the map
        // could not be created.
        googleMap = map;
        if (map == null) {
            Toast.makeText(getActivity(), "Hay problemas para crear el mapa", Toast.LENGTH_SHORT).show();
        } else {
            // The my-location layer is enabled only when the fine location permission is already
            // held.
            if (ContextCompat.checkSelfPermission(getActivity(),
                     android.Manifest.permission.ACCESS_FINE_LOCATION)
                     == PackageManager.PERMISSION_GRANTED) {
                //Habilitamos el boton para centrar la vista del mapa en la ubicacion del usuario
                map.setMyLocationEnabled(true);
            }

            //este fragmento hace de adaptador del infowindow del mapa
            map.setInfoWindowAdapter(this);

            //se configuran algunos elementos del mapa
            map.getUiSettings().b(true);
            map.getUiSettings().a(false);
            map.getUiSettings().c(false);

            //nos centramos en Madrid
            CameraUpdate cu = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(new LatLng(40.416527, -3.704428), 14f, 0f, 0f));
            // This is only the starting view; once stops are found, updateNearbyStops moves to the
            // user's location at zoom 17.
            map.moveCamera(cu);
            //modificamos el tipo de mapa
            map.setMapType(MapSettings.getMapType(getActivity()));

            // A stop query that finished before the map was there is delivered again now.
            if (getLoaderManager().getLoader(0) != null) {
                // The loader already exists, so initLoader reuses it and never calls
                // onCreateLoader, which could not read coordinates from the null args.
                getLoaderManager().initLoader(0, null, this);
            }
        }
    }

    public static double metersToLatitudeDegrees(double meters) {
        // For example, 500 m / 110540 gives about 0.004523 degrees of latitude, a value that does
        // not depend on where the point is.
        double metersPerDegree = 110540;

        return  meters / metersPerDegree;
    }

    public static double metersToLongitudeDegrees(double meters, double latitude) {
        double earthRadiusAtEquator = 6378137;

        // Divides by the circumference share at that latitude; for 500 m at latitude 40.4165 the
        // cosine is about 0.7613, giving 90000 / (π × 6378137 × 0.7613) ≈ 0.0059 degrees.
        return meters * 180 / (Math.PI * earthRadiusAtEquator * Math.cos(Math.PI * latitude / 180));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

        // args is the bundle built by onRefresh or onConnected with the keys latitude and
        // longitude.
        double latitude = args.getDouble("latitude");
        double longitude = args.getDouble("longitude");

        //calculate the latitude and longitude boundaries
        int radius = MapSettings.getSearchRadius(getActivity());

        // The search box extends the radius in each direction, so it is a rectangle, and a stop
        // near a corner can be up to about 1.41 times the radius away; the list shows the real
        // distance.
        double latitudeDegreesRange = metersToLatitudeDegrees(radius);
        double longitudeDegreesRange = metersToLongitudeDegrees(radius, latitude);

        double minLatitude = latitude - latitudeDegreesRange;
        double maxLatitude = latitude + latitudeDegreesRange;

        double minLongitude = longitude - longitudeDegreesRange;
        double maxLongitude = longitude + longitudeDegreesRange;

        // The order matches the four placeholders below; for example, a point at 40.4165, -3.7044
        // with 500 m gives latitude 40.41198 to 40.42102 and longitude -3.7103 to -3.6985.
        String[] selectionArgs = new String[] {
                minLatitude + "", maxLatitude + "",
                minLongitude + "", maxLongitude + ""
        };


        // No sort order is given; distances and ordering are worked out afterwards by
        // buildStopList and the adapter.
        return new CursorLoader(getActivity(),
                BusMadridContract.BusStops.CONTENT_URI,
                BusStopColumns.PROJECTION,
                "bus_stop_latitude > ? AND bus_stop_latitude < ? AND bus_stop_longitude > ? AND bus_stop_longitude < ?",
                selectionArgs,
                 null);

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // A reset loader invalidates its cursor, so the list drops its stops.
        adapter.clearStops();
    }


    /**
     * A list adapter over a sorted list of NearestBusStop, replaced wholesale on each result.
     */
    private class NearestStopsAdapter extends BaseAdapter {

        private Context context;
        private List<NearestBusStop> stops;

        public NearestStopsAdapter(Context context, int resourceId, List<NearestBusStop> stops) {
            this.context = context;
            this.stops = stops;

            // Sorts the given list in place using NearestBusStop's natural ordering.
            if (this.stops != null)
                Collections.sort(stops);
        }

        @Override
        public View getView(int position, View contextView, ViewGroup parent) {
            // A recycled row is reused, and only the inflation is skipped; the texts are set on
            // every call.
            View busStopListItem = contextView;

            if (busStopListItem == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                busStopListItem = inflater.inflate(R.layout.item_list_bus_stop_nearest, parent, false);
            }

            TextView numberTextView = (TextView) busStopListItem.findViewById(R.id.bus_stop_nearest_number);
            TextView nameTextView = (TextView) busStopListItem.findViewById(R.id.bus_stop_nearest_name);
            TextView metersTextView = (TextView) busStopListItem.findViewById(R.id.bus_stop_nearest_meters);

            // position is always below getCount, so stops is non-null whenever rows are drawn.
            NearestBusStop busStop = stops.get(position);
            numberTextView.setText(String.valueOf(busStop.getNumber()));
            nameTextView.setText(busStop.getName());
            // The distance is whole metres, so 123 appears as "123m".
            metersTextView.setText(String.valueOf(busStop.getMeters()) + "m");

            return busStopListItem;
        }

        public void clearStops() {
            if (stops != null) {
                stops.clear();
            }
            // The list passed to updateStops is emptied as well, because the adapter keeps the
            // caller's reference rather than a copy.
            stops = null;
        }

        public void updateStops(List<NearestBusStop> stops) {
            if (stops != null)
            {
                // Sorts the caller's list in place with NearestBusStop's natural ordering, then
                // makes it the current list and redraws the rows.
                Collections.sort(stops);
                this.stops = stops;
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            // The stop number is used as the row id; -1 is returned only when no list is set.
            return (stops != null) ? stops.get(position).getNumber() : -1;
        }

        @Override
        public int getCount() {
            return (stops != null) ? stops.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (stops != null) ? stops.get(position) : null;
        }
    }

    /**
     * Called from onLoadFinished with each query result.
     */
    public void updateNearbyStops(Loader<Cursor> loader, Cursor data) {

        // Without the map there is nowhere to put the markers: onMapReady delivers the result
        // again.
        if (googleMap == null) {
            return;
        }

        // Distances are measured from lastLocation, the point that the query's search box was
        // built around.
        if (lastLocation != null) {
            List<NearestBusStop> stops = buildStopList(data, lastLocation.getLatitude(), lastLocation.getLongitude());
            adapter.updateStops(stops);
            loadingProgress.setVisibility(View.GONE);

            // The count is read after updateStops, so it reflects the new list; a null or empty
            // result shows the no-stops message.
            if (adapter.getCount() == 0) {

                emptyView.setText(R.string.no_nearest_bus_stops);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                // Zoom 17 centres close on the user once at least one stop is shown.
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(),
                        lastLocation.getLongitude()), 17f);

                googleMap.moveCamera(update);
            }
        } else {
            loadingProgress.setVisibility(View.GONE);
            emptyView.setText(R.string.location_not_found);
            emptyView.setVisibility(View.VISIBLE);
        }
        // Reached on every path except the early return, so a pull-to-refresh spinner always stops
        // here.
        swipeContainer.setRefreshing(false);
    }

    private List<NearestBusStop> buildStopList(Cursor data, double latitude, double longitude) {

        // Filled in cursor order; the adapter sorts it afterwards.
        List<NearestBusStop> stops = new ArrayList<NearestBusStop>();
        NearestBusStop busStop;
        // The map is reset for every result, so an empty one leaves no markers of the last.
        googleMap.clear();
        // Cleared together with the map so that no entry points at a removed marker.
        markerStops.clear();
        if (data.moveToFirst())
        {
            // distanceBetween writes its result into slot 0 of this array, so one array serves
            // every row.
            float[] distance = new float[1];
            // One icon descriptor is created per result and shared by all its markers.
            BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_map);

            do {
                // Column indexes follow BusStopColumns.PROJECTION: 1 is the number, 2 the name, 3
                // the latitude and 4 the longitude.
                double lat = data.getDouble(3);
                double lon = data.getDouble(4);
                String stopName = data.getString(2);
                int stopNumber = data.getInt(1);

                Location.distanceBetween(latitude, longitude, lat, lon, distance);
                // The metre distance is truncated by the cast, so 123.9 m becomes 123.
                busStop = new NearestBusStop(stopName, stopNumber, (int) distance[0]);
                stops.add(busStop);

                Marker mark = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(lat, lon))
                                .icon(marker));

                googleMap.setOnInfoWindowClickListener(infoWindowClickListener);
                // The new marker is linked to the same object that goes into the list, so a tap on
                // the map and a tap on the list describe the same stop.
                markerStops.put(mark, busStop);
            } while (data.moveToNext());
        }

        return stops;
    }

    private boolean checkPlayServices() {
        // Returns true only when Play services report SUCCESS; any other code returns false after
        // trying to show an error dialog.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode == ConnectionResult.SUCCESS) {

            Logger.log("Location Updates", "Google Play services is available.");
            return true;

        } else {

            // The same request code 9000 is used again by onConnectionFailed when it starts a
            // resolution.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
                    getActivity(),
                    9000);

            if (errorDialog != null) {

                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(errorDialog);
                // Wrapping the dialog in a DialogFragment lets the fragment manager show it; no
                // dialog is shown when getErrorDialog returns null.
                errorFragment.show(getFragmentManager(), "Location Updates");
            }

        }
        return false;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // If Play services offer a resolution, it is launched for a result through the activity;
        // otherwise the error code is shown in a toast.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "Disculpe. El sistema de localizacion fallo. Codigo: " + connectionResult.getErrorCode(),
                    Toast.LENGTH_LONG).show();
        }
    }

    private Location getLastKnownLocation() {

            // Gives null without the fine location permission; the fused provider can also return
            // null when it has no fix, and each caller handles that as location not found.
            return (ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)?
                    LocationServices.FusedLocationApi.getLastLocation(googleApiClient) : null;
    }

    /**
     * Holds a ready-made Dialog and returns it when the fragment manager asks for the dialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        private Dialog dialog = null;

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return dialog;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs after every connect, both the first one from startLocationUpdates and later ones
        // from onStart, so each return to the fragment reloads the nearby stops.
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            lastLocation = getLastKnownLocation();
            if (lastLocation != null) {

                Bundle latLng = new Bundle();
                latLng.putDouble("latitude", lastLocation.getLatitude());
                latLng.putDouble("longitude", lastLocation.getLongitude());
                // Restarting, rather than initialising, makes the query use the new point even
                // when loader 0 already holds an older result.
                getLoaderManager().restartLoader(0, latLng, this);
            } else {
                Logger.log(LOG_TAG, "No se encontro localizacion");
                // Unlike onRefresh, this path leaves the refresh spinner untouched and replaces
                // the list with the location-not-found message.
                loadingProgress.setVisibility(View.GONE);
                emptyView.setText(R.string.location_not_found);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            loadingProgress.setVisibility(View.GONE);
            emptyView.setText(R.string.no_location_permission);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map keep its default info window frame and ask getInfoContents
        // for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // The view is built once with no parent and filled again for each marker that opens a
        // window.
        if (infoWindowView == null) {
            infoWindowView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.info_window_bus_stop, null);
        }

        TextView stopNumberTextView = (TextView) infoWindowView.findViewById(R.id.infoWindowStopNumber);
        TextView stopNameTextView   = (TextView) infoWindowView.findViewById(R.id.infoWindowStopName);
        TextView linesTextView      = (TextView) infoWindowView.findViewById(R.id.infoWindowLines);

        // Every marker on the map is added by buildStopList, which stores it in markerStops, so
        // the lookup finds its stop.
        NearestBusStop busStop = markerStops.get(marker);

        stopNumberTextView.setText("" + busStop.getNumber());
        stopNameTextView.setText(busStop.getName());

        // Queries the lines serving this stop each time a window opens; index 2 of the line
        // projection holds the text listed.
        Cursor cursor = getActivity().getContentResolver().query(
                BusMadridContract.BusLines.getBusLinesUriForBusStop(busStop.getNumber()),
                InformationFragment.LineColumns.PROJECTION, null, null, null);


        StringBuilder buses = new StringBuilder();
        if (cursor.moveToFirst())
        {
            do {
                buses.append(cursor.getString(2)).append("  ");
            }while(cursor.moveToNext());

            // Removes the last two spaces, so "1  5  " becomes "1  5".
            if (buses.length() > 2)
                buses.setLength(buses.length() - 2);
        }

        // The cursor is closed whether or not it had rows, and before the view is returned.
        cursor.close();
        linesTextView.setText(buses.toString());

        return infoWindowView;
    }

    /**
     * The loader's projection; buildStopList reads columns by position, so changing this order
     * changes which values it takes as number, name and coordinates.
     */
    private interface BusStopColumns {
        String[] PROJECTION = {
                "_id",
                "bus_stop_number",
                "bus_stop_name",
                "bus_stop_latitude",
                "bus_stop_longitude"
        };
    }

}
