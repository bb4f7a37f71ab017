/*
 * Shows a route's stops in a ListView through a SimpleCursorAdapter bound to bus_stop_number and
 * bus_stop_name. The data comes from a CursorLoader keyed on the routeid argument. onCreateView
 * finds the list, and onActivityCreated attaches the adapter and click handler before starting the
 * loader, so the adapter exists before any cursor arrives. Subclasses reuse this flow and
 * PROJECTION, overriding only the view and the query.
 */
package com.alnoria.android.busmadrid.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.database.BusMadridContract;
import com.alnoria.android.busmadrid.ui.activities.BusLinesEstimatedTimeActivity;

/**
 * Paradas de una ruta, en el orden de la ruta. La ruta llega en el argumento routeid. Al pulsar una
 * parada se abre su pantalla.
 */
public class BusStopsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Columnas: 1 numero de parada, 2 nombre de la parada.
     */
    protected static final String[] PROJECTION = {"_id", "bus_stop_number", "bus_stop_name"};

    /**
     * Protected so that subclasses inflating another layout can set it; onActivityCreated expects
     * it to be non-null.
     */
    protected ListView listView;
    private SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bus_stops_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Column names map to view ids by position: bus_stop_number fills R.id.bus_stop_number and
        // bus_stop_name fills R.id.bus_stop_name. PROJECTION includes _id because CursorAdapter
        // requires that column.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_list_bus_stop, null,
                new String[]{"bus_stop_number", "bus_stop_name"},
                new int[]{R.id.bus_stop_number, R.id.bus_stop_name}, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), BusLinesEstimatedTimeActivity.class);
                // getInt(1) and getString(2) rely on the PROJECTION order, so any subclass query
                // must keep those columns in those positions.
                intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", cursor.getInt(1));
                intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName", cursor.getString(2));
                startActivity(intent);
            }
        });

        // Loader id 0 belongs to this fragment's own LoaderManager, so it does not clash with ids
        // used by other fragments.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // getArguments() is null when no arguments were set, so the fragment has to be created
        // with this key in place.
        int routeId = getArguments().getInt("com.alnoria.tus.fragments.BusStopsFragment.routeid");
        // Las filas de routes_with_bus_stops estan en el orden de la ruta
        return new CursorLoader(getActivity(), BusMadridContract.RoutesWithBusStops.getUriForId(routeId),
                PROJECTION, null, null, "routes_with_bus_stops._id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor stays owned by the loader; swapCursor does not close the previous one.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the cursor keeps the list from reading one that the loader is about to close.
        adapter.swapCursor(null);
    }
}
