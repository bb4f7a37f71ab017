/*
 * Shows one issue's interval, title and detail text, taken from the launching intent's extras. A
 * floating button opens the issue's extra_url through an app chooser. The button is attached to
 * the scroll view so it reacts to scrolling of the detail text.
 */
package com.alnoria.android.busmadrid.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;
import com.alnoria.android.busmadrid.R;

public class IssueDetailActivity extends BaseActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_detail);
        initToolbar();
        getSupportActionBar().setTitle(R.string.issue);
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll_issue);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.attachToScrollView(scrollView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Abrir el link
                String url = getIntent().getExtras().getString("extra_url");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Wrapping the view intent in a chooser makes the system ask which app to use on
                // every click.
                Intent chooser = Intent.createChooser(i, getString(R.string.open_with));
                startActivity(chooser);
            }
        });

        TextView interval = (TextView) findViewById(R.id.interval_issue);
        TextView title = (TextView) findViewById(R.id.title_issue);
        TextView detail = (TextView) findViewById(R.id.detail_issue);

        // All three texts come straight from extras with these keys; no formatting is applied
        // here.
        interval.setText(getIntent().getExtras().getString("extra_interval"));
        title.setText(getIntent().getExtras().getString("extra_title"));
        detail.setText(getIntent().getExtras().getString("extra_detail"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow behaves like back.
                onBackPressed();
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }
}
