/*
 * Reuses BusStopsFragment's list, adapter, click handling and PROJECTION for the favourites table.
 * It swaps in a layout with an empty view, sets the screen title, and queries the favourites URI
 * instead of a route. Tapping a favourite therefore opens the stop screen just as a route stop
 * does.
 */
package com.alnoria.android.busmadrid.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.database.BusMadridContract;

/**
 * Lista de paradas favoritas con su nombre. El loader sigue los cambios de la tabla, asi que una
 * parada anadida o quitada en la pantalla de la parada aparece al volver.
 */
public class FavoriteBusStopsFragment extends BusStopsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favorite_bus_stops_fragment, container, false);

        // Assigns the inherited field that onActivityCreated uses to attach the adapter.
        listView = (ListView) rootView.findViewById(R.id.list);
        // While the cursor has no rows, the list hides itself and shows empty_view instead.
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.favorite_bus_stops_title);

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // En el orden en que se anadieron; bus_stop_number viene de la parada unida a la favorita
        return new CursorLoader(getActivity(), BusMadridContract.FavoriteBusStops.CONTENT_URI,
                PROJECTION, null, null, "favorite_bus_stops._id");
    }
}
