/*
 * Lists every bus line in a sticky-header list, with one header per line type. The data comes from
 * a CursorLoader over the lines-with-type URI and is shown by BusLinesCursorAdapter. The loader
 * starts in onActivityCreated, after the adapter exists, and its cursor is swapped in on finish
 * and out on reset. Tapping a row opens BusStopsActivity with the line's id, number and name as
 * extras.
 */
package com.alnoria.android.busmadrid.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.database.BusMadridContract;
import com.alnoria.android.busmadrid.ui.activities.BusStopsActivity;
import com.alnoria.android.busmadrid.ui.adapters.BusLinesCursorAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lineas de autobus agrupadas por tipo de linea, con su numero de rutas.
 */
public class BusLinesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private StickyListHeadersListView listView;
    private BusLinesCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bus_lines_fragment, container, false);
        // Kept for onActivityCreated, where the adapter and the click listener are attached.
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.list);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.lines);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts without a cursor; rows appear when onLoadFinished swaps one in.
        adapter = new BusLinesCursorAdapter(getActivity(), null, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // El id del adapter es el line_id
                Cursor cursor = (Cursor) adapter.getItem(position);
                // getItem has already moved the cursor to the tapped row. Columns 2 and 3 of
                // LineColumns.PROJECTION are line_number and line_name, which the extras below
                // read.
                Intent intent = new Intent(getActivity(), BusStopsActivity.class);
                intent.putExtra("com.alnoria.tus.fragments.BusStopsFragment.BusLineId", (int) id);
                intent.putExtra("com.alnoria.tus.fragments.BusStopsFragment.buslinenumber", cursor.getString(2));
                intent.putExtra("com.alnoria.tus.fragments.BusStopsFragment.buslinename", cursor.getString(3));
                startActivity(intent);
            }
        });

        // Uses loader id 0. initLoader reuses an existing loader with that id, for example after a
        // configuration change, instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Las lineas de un mismo tipo quedan juntas, para que cada cabecera salga una sola vez.
        // Las columnas van cualificadas: type_id esta en bus_lines y en type_of_lines.
        return new CursorLoader(getActivity(), BusMadridContract.BusLines.getRoutesOfTypeUri(),
                InformationFragment.LineColumns.PROJECTION, null, null, "bus_lines.type_id, bus_lines.order_number");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the previous cursor; the loader owns and closes it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        adapter.swapCursor(null);
    }
}
