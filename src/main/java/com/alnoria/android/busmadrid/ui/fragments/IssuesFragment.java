/*
 * Shows the service issues fetched from the server in a list and opens a detail screen for the
 * tapped one. onCreateView inflates the list, the empty text and the progress bar.
 * onActivityCreated needs those views: it attaches an adapter with no data and starts loader 0.
 * IssuesLoader turns the server's JSON array into Issue objects. onLoadFinished then hides the
 * progress bar, hands the list to the adapter and shows either the list or a message: a null
 * result means the load failed, and an empty one means there are no issues.
 */
package com.alnoria.android.busmadrid.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.loader.EmtLoader;
import com.alnoria.android.busmadrid.model.Issue;
import com.alnoria.android.busmadrid.ui.activities.IssueDetailActivity;
import com.alnoria.android.busmadrid.ui.adapters.IssuesAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Incidencias del servicio que publica el servidor de la EMT; al pulsar una se abre su detalle.
 */
public class IssuesFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Issue>> {

    private ListView listView;
    private TextView emptyView;
    private ProgressBar loadingProgress;
    private IssuesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emt_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loadingList);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Incidencias");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with no issues; the loader's result arrives later through onLoadFinished.
        adapter = new IssuesAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Issue issue = (Issue) adapterView.getItemAtPosition(position);
                // El titulo y el intervalo como los muestra IssuesAdapter
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Intent intent = new Intent(getActivity(), IssueDetailActivity.class);
                // Titles can arrive padded with spaces, so they are trimmed here as in the list
                // row.
                intent.putExtra("extra_title", issue.getTitle().trim());
                intent.putExtra("extra_detail", issue.getDetail());
                // The interval is the start and end, each as day/month/year hours:minutes, joined
                // by " - ".
                intent.putExtra("extra_interval", dateFormat.format(issue.getStartDate()).trim() + " - " + dateFormat.format(issue.getEndDate()).trim());
                intent.putExtra("extra_url", issue.getUrl());
                startActivity(intent);
            }
        });
        // Id 0 is this fragment's only loader; if one with that id already exists, LoaderManager
        // reuses it and hands back its last result instead of loading again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<Issue>> onCreateLoader(int id, Bundle args) {
        return new IssuesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Issue>> loader, List<Issue> data) {
        loadingProgress.setVisibility(View.GONE);
        adapter.setIssues(data);
        // Both null and empty hide the list; the text tells a failed load (null) apart from a
        // server that answered with no issues (empty).
        if (data == null || data.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setText(data == null ? R.string.emt_server_error : R.string.no_issues);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Issue>> loader) {
        // Clears the adapter so it holds no list from a loader that is being discarded.
        adapter.setIssues(null);
    }

    /**
     * Lee issues; las fechas llegan como "2026-12-01T08:00".
     */
    static class IssuesLoader extends EmtLoader<List<Issue>> {

        IssuesLoader(Context context) {
            super(context, "issues");
        }

        @Override
        protected List<Issue> parse(JSONArray array) throws JSONException {
            // Matches the server's timestamps, which carry no seconds or zone, and reads them in
            // the device's default time zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            List<Issue> issues = new ArrayList<Issue>();
            // The try covers the whole loop, so one bad date drops the entire list rather than a
            // single issue.
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject issue = array.getJSONObject(i);
                    // Every field is required: a missing key or wrong type makes getJSONArray or
                    // getString throw JSONException and ends the parse.
                    JSONArray lines = issue.getJSONArray("lines");
                    List<String> affectedLines = new ArrayList<String>();
                    for (int j = 0; j < lines.length(); j++) {
                        affectedLines.add(lines.getString(j));
                    }
                    issues.add(new Issue(issue.getString("title"), affectedLines,
                            dateFormat.parse(issue.getString("start")), dateFormat.parse(issue.getString("end")),
                            issue.getString("detail"), issue.getString("url")));
                }
            } catch (ParseException e) {
                // Rethrows as JSONException, the only checked exception parse declares, so bad
                // dates fail the same way as bad JSON.
                throw new JSONException("Fecha mal formada: " + e.getMessage());
            }
            return issues;
        }
    }
}
