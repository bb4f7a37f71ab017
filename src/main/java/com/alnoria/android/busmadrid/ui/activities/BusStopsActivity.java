/*
 * Shows the routes of one bus line as swipeable tabs. onCreate takes the line id from the
 * launching intent, queries the Routes content URI for that id and copies each row's route_id and
 * route_name into parallel arrays. RoutesPagerAdapter builds the pages from these arrays, and
 * PagerSlidingTabStrip labels the tabs. The map action forwards the same line id, number and name
 * extras to MapRoutesActivity.
 */
package com.alnoria.android.busmadrid.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.database.BusMadridContract;
import com.alnoria.android.busmadrid.ui.adapters.RoutesPagerAdapter;

public class BusStopsActivity extends BaseActivity {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private RoutesPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_stops_activity);
        initToolbar();

        //Obtener los datos necesarios
        String[] projection = {"_id", "route_id", "route_name"};
        // The line id comes from the launching intent under this key; if the key is missing,
        // getInt gives 0.
        int busLineId = getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusStopsFragment.BusLineId");
        //Consultar
        Cursor c = getContentResolver().query(BusMadridContract.Routes.getUriForId(busLineId), projection, null, null, null);
        // Los ID de las rutas (se usan para ver las paradas de las mismas)
        int[] routesIds = new int[c.getCount()];
        // Los nombres de las rutas (se usan solo para mostrarlos en las tabs)
        String[] routesNames = new String[c.getCount()];

        // Both arrays were sized from getCount, so rows fill index 0, 1, 2 and so on; an empty
        // cursor fails moveToFirst and leaves empty arrays for the adapter.
        if (c.moveToFirst()) {
            int routesIndex = 0;
            do {
                // Guardamos el ID y el nombre de cada ruta en los arrays correspondientes
                routesIds[routesIndex] = c.getInt(1);
                routesNames[routesIndex++] = c.getString(2);

            } while (c.moveToNext());
        }
        // Closed once both arrays are filled; nothing later reads the cursor.
        c.close();

        // Obtenemos el ViewPager
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Creamos el PagerAdapter enviandole el ID de cada ruta
        pagerAdapter = new RoutesPagerAdapter(getSupportFragmentManager(), routesIds, routesNames);
        // Y lo asignamos al ViewPager
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    protected Toolbar initToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bus_stops, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow behaves like back.
                onBackPressed();
                break;
            case R.id.action_map:
                Intent intentMap = new Intent(this, MapRoutesActivity.class);
                // Re-read from the launching intent so the map activity gets the same line id,
                // number and name under the same keys.
                int busLineId = getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusStopsFragment.BusLineId");
                String lineNumber = getIntent().getExtras().getString("com.alnoria.tus.fragments.BusStopsFragment.buslinenumber");
                String lineName = getIntent().getExtras().getString("com.alnoria.tus.fragments.BusStopsFragment.buslinename");
                intentMap.putExtra("com.alnoria.tus.fragments.BusStopsFragment.BusLineId", busLineId);
                intentMap.putExtra("com.alnoria.tus.fragments.BusStopsFragment.buslinenumber", lineNumber);
                intentMap.putExtra("com.alnoria.tus.fragments.BusStopsFragment.buslinename", lineName);
                startActivity(intentMap);
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }
}
