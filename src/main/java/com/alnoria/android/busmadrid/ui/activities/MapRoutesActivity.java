/*
 * Shows the routes of one bus line on a Google map, with a side drawer of checkable routes and
 * live bus markers. onCreate reads the line number, name and id from the launching intent, builds
 * the drawer and asks for fine location; whether it is granted or denied, startLoading then
 * requests the map and starts two loaders. Loader 0 yields BusLine routes, handled by this
 * activity, and loader 1 yields Vehicle positions, handled by vehiclesLoaderCallbacks. Both
 * handlers draw only once onMapReady has stored the map, and onMapReady makes the loaders deliver
 * again. The markers and vehicles fields are shared by both handlers and hold the bus markers
 * currently shown.
 */
package com.alnoria.android.busmadrid.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.melnykov.fab.FloatingActionButton;
import com.alnoria.util.Logger;
import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.model.Vehicle;
import com.alnoria.android.busmadrid.settings.MapSettings;
import com.alnoria.android.busmadrid.data.routes.BusLine;
import com.alnoria.android.busmadrid.data.routes.BusMapController;
import com.alnoria.android.busmadrid.loader.BusStopsLoader;
import com.alnoria.android.busmadrid.loader.VehicleLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the raw LoaderCallbacks for the routes loader, so onLoadFinished receives an Object
 * that is cast to a BusLine list.
 */
public class MapRoutesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, OnMapReadyCallback {

    /**
     * Column names of a bus stop row, in index order with _id first.
     */
    public interface BusStopColumns {
        String[] COLUMNS = new String[]{
                "_id",
                "bus_stop_number",
                "bus_stop_name",
                "bus_stop_latitude",
                "bus_stop_longitude"
        };
    }

    private static final String LOG_TAG = MapRoutesActivity.class.getSimpleName();

    private MapView mapView;
    private GoogleMap googleMap;
    private TextView lineLabel;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private View leftContainer;
    private RouteListAdapter routesAdapter;
    private ProgressBar progressBar;
    /**
     * Holds the drawn lines; it gets the map in onMapReady and is released in onDestroy.
     */
    private BusMapController busMapController;
    /**
     * Last vehicle list received, kept so that showBusLines can draw buses that arrived before the
     * routes did.
     */
    private List<Vehicle> vehicles;
    /**
     * Bus markers on the map; populateMarkers and the vehicle onLoaderReset remove every entry
     * from the map before clearing the list.
     */
    private List<Marker> markers;
    private FloatingActionButton fab;
    private Toolbar toolbar;
    /**
     * Tinted bus icon, built once in onCreate; it must exist before any bus marker is added.
     */
    private BitmapDescriptor busIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(LOG_TAG, "onCreate");

        // Requested before setContentView, as window features must be; it lets
        // setProgressBarIndeterminateVisibility show the loading spinner.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.map_routes_activity);
        initToolbar();
        // getSupportActionBar returns the toolbar that initToolbar installed, so the layout must
        // contain R.id.toolbar_actionbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        busMapController = new BusMapController();

        mapView = (MapView) findViewById(R.id.map);
        // MapView needs each activity lifecycle call forwarded; onResume, onPause, onDestroy and
        // onLowMemory below forward the rest.
        mapView.onCreate(savedInstanceState);

        // Created before any loader can deliver, because both result handlers read and write these
        // lists.
        markers = new ArrayList<>();
        vehicles = new ArrayList<>();

        // Needed before BitmapDescriptorFactory builds busIcon below, since the map itself is not
        // ready yet at this point.
        MapsInitializer.initialize(MapRoutesActivity.this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        lineLabel = (TextView) findViewById(R.id.line);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission check comes first, so the map call after && only runs once fine
                // location is granted and the map is there. A null location leaves the camera where
                // it is.
                if ((ContextCompat.checkSelfPermission(MapRoutesActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && googleMap != null && googleMap.isMyLocationEnabled()) {
                    Location location = googleMap.getMyLocation();
                    if (location != null) {
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                                googleMap.getCameraPosition().zoom, 0, 0));
                        googleMap.moveCamera(update);
                    }
                }
            }
        });


        // The intent must carry extras, since getExtras() is dereferenced directly; these keys
        // must match the ones the launching screen puts.
        String lineNumber = getIntent().getExtras().getString("com.alnoria.tus.fragments.BusStopsFragment.buslinenumber");
        String lineName = getIntent().getExtras().getString("com.alnoria.tus.fragments.BusStopsFragment.buslinename");

        // Example: line "3" named "Centro" shows the uppercased line string followed by " 3:
        // Centro".
        lineLabel.setText(getString(R.string.line).toUpperCase() + " " + lineNumber + ": " + lineName);

        // setupDrawer also finds progressBar and leftContainer, so it must run before progressBar
        // is shown below and before startLoading opens the drawer.
        setupDrawer();

        // The icon is built once and shared by every bus marker.
        busIcon = BitmapDescriptorFactory.fromBitmap(createBusIcon());
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().setTitle("Rutas");
        // Hidden again only by showBusLines, once the routes are drawn.
        progressBar.setVisibility(View.VISIBLE);
        // Both answers start loading; a denial only means onMapReady leaves the my-location layer
        // off and the fab does nothing.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new CompositePermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        startLoading();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        startLoading();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        // Goes straight on to the system prompt without showing a rationale.
                        token.continuePermissionRequest();
                    }
                })).check();


    }

    /**
     * Runs from the Dexter callback once the permission answer is known.
     */
    private void startLoading() {
        // onMapReady may run before or after the loaders deliver; both handlers return early
        // without a map, and onMapReady then makes them deliver again.
        mapView.getMapAsync(this);
        String lineNumber = getIntent().getExtras().getString("com.alnoria.tus.fragments.BusStopsFragment.buslinenumber");
        int lineId = getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusStopsFragment.BusLineId");
        Bundle args = new Bundle();
        args.putInt("com.alnoria.tus.fragments.BusStopsFragment.BusLineId", lineId);
        // Loader 0 loads the routes for the line id through this activity's callbacks; initLoader
        // reuses an existing loader with the same id and ignores the new args.
        getSupportLoaderManager().initLoader(0, args, this);
        args = new Bundle();
        args.putString("com.alnoria.tus.fragments.BusStopsFragment.buslinenumber", lineNumber);
        // Loader 1 loads the vehicles for the line number through vehiclesLoaderCallbacks.
        getSupportLoaderManager().initLoader(1, args, vehiclesLoaderCallbacks);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("preferencias", MODE_PRIVATE);
                // Opens the drawer on the first visit only: the flag defaults to true and is set
                // to false straight after.
                if (sharedPreferences
                        .getBoolean("first_run_map_routes", true)) {
                    drawerLayout.openDrawer(leftContainer);
                    // commit writes synchronously, so the flag is stored before the method
                    // returns.
                    sharedPreferences.edit().putBoolean("first_run_map_routes", false).commit();
                }
            }
        });
    }

    /**
     * Builds the bus marker image: the marker drawable tinted by the primary colour, with the
     * white bus glyph drawn over its top-left corner.
     */
    private Bitmap createBusIcon() {
        Paint paint = new Paint();
        // LightingColorFilter multiplies each RGB channel by the primary colour's channel, so
        // white areas take on that colour.
        paint.setColorFilter(new LightingColorFilter(getResources().getColor(R.color.color_primary), 1));
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bus);
        // Takes the marker minus its last column and last row of pixels; this bitmap is drawn on
        // and returned.
        Bitmap mutableBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth() - 1, originalBitmap.getHeight() - 1);
        Canvas canvas = new Canvas(mutableBitmap);
        // Redraws the bitmap over itself through the tinting paint.
        canvas.drawBitmap(mutableBitmap, 0, 0, paint);
        // The glyph is drawn at the origin, unscaled.
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_directions_bus_white_24dp), 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return mutableBitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        Logger.log(LOG_TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        Logger.log(LOG_TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Runs after the map view is destroyed, so the controller releases what it holds for the
        // lines.
        busMapController.release();
        Logger.log(LOG_TAG, "onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored even when null, so the result handlers see no map and return early.
        this.googleMap = googleMap;
        if (googleMap == null) {
            Toast.makeText(this, "Hay problemas para crear el mapa", Toast.LENGTH_SHORT).show();
        } else {
            // Checked again because the permission may have been denied, and setMyLocationEnabled
            // requires it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.getUiSettings().b(true);
            googleMap.getUiSettings().a(false);
            googleMap.getUiSettings().c(false);
            // The map type comes from the user's map settings.
            googleMap.setMapType(MapSettings.getMapType(this));
        }
        // Also called with null when map creation failed.
        busMapController.setMap(googleMap);

        // Results that came before the map are delivered again now.
        if (googleMap != null && getSupportLoaderManager().getLoader(0) != null) {
            // getLoader(0) is non-null only after startLoading; initLoader with null args reuses
            // the running loaders and, if they already hold data, calls their onLoadFinished again
            // now that googleMap is set.
            getSupportLoaderManager().initLoader(0, null, this);
            getSupportLoaderManager().initLoader(1, null, vehiclesLoaderCallbacks);
        }
    }

    /**
     * Looks up the toolbar once and installs it as the support action bar; later calls return the
     * cached view, or null if the layout has none.
     */
    protected Toolbar initToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    /**
     * The drawer width is the screen's shorter side minus the action bar height, so part of the
     * map stays visible beside it. Example: a 1080x1920 px screen with a 168 px action bar gives
     * 912 px.
     */
    private int computeDrawerWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int smallestWidth = Math.min(metrics.widthPixels, metrics.heightPixels);

        // compute maximum allowed width of drawer
        TypedValue tv = new TypedValue();
        // -1 marks that the theme gave no action bar size; 56 dp is used instead.
        int actionBarHeight = -1;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
        }
        if (actionBarHeight == -1) {
            actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    56, metrics);
        }
        return smallestWidth - actionBarHeight;
    }

    private void setupDrawer() {

        // configure drawer width
        // (set different widths depending on display size)
        leftContainer = findViewById(R.id.container_left);
        // The width is set before the drawer is first laid out.
        ViewGroup.LayoutParams lp = leftContainer.getLayoutParams();
        lp.width = computeDrawerWidth();
        leftContainer.setLayoutParams(lp);

        progressBar = (ProgressBar) findViewById(R.id.loadinRoutes);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // Links the drawer to the home button; opening and closing rebuild the options menu
        // through supportInvalidateOptionsMenu.
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };

        // Starts with no lines, which shows an empty drawer; setLines fills it when the routes
        // load.
        routesAdapter = new RouteListAdapter(this, null);
        drawerList.setAdapter(routesAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Only marks the row as checked; showing or hiding a route is done by the row's CheckBox
     * listener.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            drawerList.setItemChecked(position, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button press to open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // Brings the drawer indicator in line with the drawer state restored after onCreate.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public Loader<List<BusLine>> onCreateLoader(int id, Bundle args) {
        Logger.log(LOG_TAG, "onCreateLoader");
        int lineId = args.getInt("com.alnoria.tus.fragments.BusStopsFragment.BusLineId");
        return new BusStopsLoader(this, lineId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: this loader's data is the BusLine list.
        showBusLines(loader, (List<BusLine>) data);
    }

    /**
     * Replaces all lines in the controller. The camera bounds take in every line's markers, then
     * bus markers are added for the current vehicles.
     */
    public void showBusLines(Loader<List<BusLine>> loader, List<BusLine> data) {
        Logger.log(LOG_TAG, "onLoadFinished");
        // Without the map there is nowhere to draw: onMapReady delivers the routes again.
        if (googleMap == null) {
            return;
        }
        busMapController.clearLines();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();


        // Each line's markers widen the camera bounds; a line whose markers list is null adds
        // nothing.
        for (BusLine busLine : data) {
            busMapController.addLine(busLine);

            // This local list belongs to the line. The field with the same name holds the bus
            // markers.
            List<Marker> markers = busLine.getMarkers();
            if (markers != null) {
                for (int i = 0; i < markers.size(); i++) {
                    boundsBuilder.include(markers.get(i).getPosition());
                }
            }
        }

        // Bus markers go into the markers field, so populateMarkers and onLoaderReset can remove
        // them later.
        for (int i = 0; i < vehicles.size(); i++) {
            // Anchored at the centre so the icon sits on the bus position.
            MarkerOptions options = new MarkerOptions()
                    .icon(busIcon)
                    .position(new LatLng(vehicles.get(i).getLatitude(), vehicles.get(i).getLongitude()))
                    .anchor(0.5f, 0.5f);
            Marker marker = googleMap.addMarker(options);
            markers.add(marker);
        }


        // The drawer rows now show these lines, and each CheckBox starts from its line's
        // isSelected flag.
        routesAdapter.setLines(data);
        progressBar.setVisibility(View.GONE);
        setProgressBarIndeterminateVisibility(false);
        // build() needs at least one included point, so data must hold a line with markers.
        LatLngBounds bounds = boundsBuilder.build();
        // Padding 0 fits the bounds to the map edges; this form needs the map view to be laid out
        // already.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 0);
        googleMap.moveCamera(update);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Each result first removes every bus marker, then rebuilds vehicles and markers from the
     * data, keeping the two lists in step. Null data leaves the map with no bus markers.
     */
    private LoaderManager.LoaderCallbacks<List<Vehicle>> vehiclesLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Vehicle>>() {
                @Override
                public void onLoadFinished(Loader<List<Vehicle>> loader, List<Vehicle> data) {
                    populateMarkers(loader, data);
                }

                @Override
                public Loader<List<Vehicle>> onCreateLoader(int id, Bundle args) {
                    String lineNumber = args.getString("com.alnoria.tus.fragments.BusStopsFragment.buslinenumber");
                    return new VehicleLoader(MapRoutesActivity.this, lineNumber);
                }

                public void populateMarkers(Loader<List<Vehicle>> loader, List<Vehicle> data) {
                    // As in showBusLines, onMapReady delivers the buses again.
                    if (googleMap == null) {
                        return;
                    }
                    //Borro todos los markers
                    for (int i = markers.size() - 1; i >= 0; i--) {
                        markers.get(i).remove();
                        markers.remove(i);
                    }
                    vehicles.clear();
                    if (data != null) {
                        for (int i = 0; i < data.size(); i++) {
                            Vehicle vehicle = data.get(i);
                            vehicles.add(vehicle);
                            MarkerOptions options = new MarkerOptions()
                                    .icon(busIcon)
                                    .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                                    .anchor(0.5f, 0.5f);
                            Marker marker = googleMap.addMarker(options);
                            markers.add(marker);
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<Vehicle>> loader) {
                    // Takes every bus marker off the map and forgets the vehicles, the same
                    // cleanup populateMarkers does before it rebuilds.
                    for (int i = markers.size() - 1; i >= 0; i--) {
                        markers.get(i).remove();
                        markers.remove(i);
                    }
                    vehicles.clear();
                }
            };

    /**
     * Drawer list with one CheckBox row per BusLine; checking a row draws that line's route and
     * markers on the map, and unchecking removes them.
     */
    private class RouteListAdapter extends BaseAdapter {

        /**
         * Kept in the row's tag so a recycled row reuses its CheckBox and listener.
         */
        private class ViewHolder {
            CheckBox checkBox;
            CheckChangeListener listener;
        }

        private Context context;
        private List<BusLine> lines;

        public RouteListAdapter(Context context, List<BusLine> lines) {
            this.context = context;
            this.lines = lines;
        }

        public void setLines(List<BusLine> lines) {
            this.lines = lines;
            notifyDataSetChanged();
        }

        public int getCount() {
            // A null list, as before the first load, gives an empty drawer.
            return lines != null ? lines.size() : 0;
        }

        public Object getItem(int position) {
            return lines != null ? lines.get(position) : null;
        }

        public long getItemId(int position) {
            // The row id is just its position.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.log(LOG_TAG, "Posicion: " + position);
            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_routes, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
                // One listener is created per row view; its position is updated on every bind.
                viewHolder.listener = new CheckChangeListener(position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.checkBox.setText(lines.get(position).getName());
            viewHolder.checkBox.setTextColor(lines.get(position).getColor());
            viewHolder.listener.setPosition(position);
            // Change OnCheckedListener without triggering the previous one
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            // The check is restored from the line's own flag, so a recycled row does not keep the
            // state of a line it showed earlier.
            viewHolder.checkBox.setChecked(lines.get(position).isSelected());
            viewHolder.checkBox.setOnCheckedChangeListener(viewHolder.listener);

            return convertView;
        }

        private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
            private int position;

            public CheckChangeListener(int position) {
                this.position = position;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only on a real change: the line's flag and the box must differ, so setting
                // a box to its line's current state does nothing.
                BusLine busLine = lines.get(position);
                if (busLine.isSelected() && !isChecked) {
                    busLine.removeMarkers();
                    busLine.clearRoute();
                    busLine.setSelected(false);
                } else if (!busLine.isSelected() && isChecked) {
                    // Draws onto the activity's map.
                    busLine.drawRoute(googleMap);
                    busLine.addMarkers(googleMap);
                    busLine.setSelected(true);
                }
            }
        }
    }
}
