/*
 * Shows arrival estimates for the stop passed in the activity's intent. EstimatesLoader fetches
 * estimates/<stop> through EmtLoader and turns each object into a map of display strings, which a
 * SimpleAdapter binds to the row views. onLoadFinished hides the progress bar and then shows
 * either the list, an error text for a null result, or an empty text for an empty one.
 */
package com.alnoria.android.busmadrid.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.loader.EmtLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pagina 0 de la parada: los tiempos de llegada que da el servidor de la EMT, en su orden.
 */
public class EstimatesFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Map<String, String>>> {

    private ListView listView;
    private TextView emptyView;
    /**
     * Visible from inflation and hidden by the first delivered result.
     */
    private ProgressBar loadingProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emt_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loadingList);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts here, after onCreateView, so the three views are already set when
        // onLoadFinished runs.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<Map<String, String>>> onCreateLoader(int id, Bundle args) {
        // Falls back to stop 0 when the extra is missing, which requests estimates/0.
        int busStop = getActivity().getIntent().getIntExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", 0);
        return new EstimatesLoader(getActivity(), busStop);
    }

    @Override
    public void onLoadFinished(Loader<List<Map<String, String>>> loader, List<Map<String, String>> data) {
        loadingProgress.setVisibility(View.GONE);
        // Null means the fetch or parse failed, while an empty list means the server listed no
        // arrivals; each case gets its own message.
        if (data == null || data.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setText(data == null ? R.string.emt_server_error : R.string.no_estimates);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            // A new adapter is made for every result, and its from keys match the keys parse puts
            // in each row.
            listView.setAdapter(new SimpleAdapter(getActivity(), data, R.layout.item_list_estimate,
                    new String[]{"line", "destination", "minutes"},
                    new int[]{R.id.estimate_line, R.id.estimate_destination, R.id.estimate_minutes}));
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Map<String, String>>> loader) {
        // Only the adapter is cleared; the visibility of the three views is left as it was.
        listView.setAdapter(null);
    }

    /**
     * Lee estimates/<parada>: una fila por llegada con linea, destino y minutos (segundos / 60).
     */
    static class EstimatesLoader extends EmtLoader<List<Map<String, String>>> {

        EstimatesLoader(Context context, int busStop) {
            // The stop number goes into the path as a decimal int; for example, stop 72 requests
            // estimates/72.
            super(context, "estimates/" + busStop);
        }

        @Override
        protected List<Map<String, String>> parse(JSONArray array) throws JSONException {
            List<Map<String, String>> estimates = new ArrayList<Map<String, String>>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject estimate = array.getJSONObject(i);
                Map<String, String> row = new HashMap<String, String>();
                // getString throws JSONException on a missing field. That makes the whole load
                // null, so the server error text is shown.
                row.put("line", estimate.getString("line"));
                row.put("destination", estimate.getString("destination"));
                // Integer division truncates: 150 seconds gives 2 minutes, and anything under 60
                // seconds gives 0.
                row.put("minutes", getContext().getString(R.string.minutes, estimate.getInt("seconds") / 60));
                estimates.add(row);
            }
            return estimates;
        }
    }
}
