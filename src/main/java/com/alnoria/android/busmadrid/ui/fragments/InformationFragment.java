/*
 * Lists the lines that serve the stop given in the activity's intent, using a CursorLoader over
 * the per-stop lines URI and BusLinesCursorAdapter in a sticky-header list. LineColumns is shared
 * with BusLinesFragment, which queries with the same projection so one adapter can render both
 * lists. The adapter is attached before the loader starts, and the cursor is swapped in and out
 * with the loader's lifecycle.
 */
package com.alnoria.android.busmadrid.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.database.BusMadridContract;
import com.alnoria.android.busmadrid.ui.adapters.BusLinesCursorAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Pagina 1 de la pantalla de una parada: las lineas que pasan por ella, agrupadas por tipo.
 */
public class InformationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Columnas que lee BusLinesCursorAdapter. BusStopMapFragment lee la 2 (line_number).
     */
    public interface LineColumns {
        /**
         * The order matters: BusLinesFragment reads line_number at index 2 and line_name at index
         * 3 when a row is tapped.
         */
        String[] PROJECTION = {"_id", "line_id", "line_number", "line_name", "type_of_line", "routes_number"};
    }

    private StickyListHeadersListView listView;
    private BusLinesCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.information_fragment, container, false);
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No cursor yet; the list stays empty until onLoadFinished swaps one in.
        adapter = new BusLinesCursorAdapter(getActivity(), null, 0);
        listView.setAdapter(adapter);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // getExtras() is null when the intent carries no extras, so this screen must be started
        // with the stop number. If only this key is missing, getInt returns 0.
        int busStop = getActivity().getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop");
        // El provider agrupa por linea y ordena por order_number
        return new CursorLoader(getActivity(), BusMadridContract.BusLines.getBusLinesUriForBusStop(busStop),
                LineColumns.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's cursor before the loader closes it.
        adapter.swapCursor(null);
    }
}
