/*
 * Shows the transitfy_activity layout with a toolbar as its action bar and an up arrow. The
 * install button launches a view intent for the store URL, and the home item behaves like Back.
 * initToolbar must run before getSupportActionBar, since the action bar only exists once the
 * toolbar has been installed.
 */
package com.alnoria.android.busmadrid.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.alnoria.android.busmadrid.R;

/**
 * Presenta Transitfy, la otra app, con un boton que abre su pagina en la tienda.
 */
public class TransitfyActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transitfy_activity);
        // The getSupportActionBar calls below depend on the toolbar being installed here first.
        initToolbar();

        getSupportActionBar().setTitle(R.string.title_transitfy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.transitfy_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abrir la pagina de Transitfy en la tienda
                try {
                    // With no app able to open the URL, the exception is caught and the tap does
                    // nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.transitfy_store_url))));
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
    }

    protected Toolbar initToolbar() {
        // The toolbar is looked up only once; later calls return the cached one.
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
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like Back, returning to whatever screen opened this one.
                onBackPressed();
                break;
            default:
                // Other items go to the default handling, and its result is returned.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
