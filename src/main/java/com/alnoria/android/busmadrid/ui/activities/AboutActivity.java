/*
 * Builds the about screen: it installs the layout's toolbar as the action bar, makes a floating
 * button open a chooser for sending an email, and draws six text views in a medium Roboto font.
 * The layout must be set before setupToolbar runs, because setupToolbar looks up the toolbar view,
 * and the action bar calls come after it.
 */
package com.alnoria.android.busmadrid.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;
import com.alnoria.android.busmadrid.R;

public class AboutActivity extends BaseActivity {

	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_activity);
		setupToolbar();
		getSupportActionBar().setTitle(R.string.about_me);

		final ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll_about_me);
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		// Links the button to the scroll view, so the button's visibility follows scrolling of the
		// about text.
		fab.attachToScrollView(scrollView);
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email messages.
				emailIntent.setType("message/rfc822");
				// EXTRA_EMAIL takes an array of recipients, so the single contact address is
				// wrapped in a one-element array.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_contact)});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));

				// If no activity can take the chooser intent, the exception is caught and the
				// click does nothing.
				try {
					startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser)));
				} catch (ActivityNotFoundException ex) {
				}				
			}
		});
		
		// The font is loaded from assets once and shared by all six text views.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		TextView headerDeveloper = (TextView) findViewById(R.id.header_developer);
		TextView developer = (TextView) findViewById(R.id.developer);
		TextView headerVersion = (TextView) findViewById(R.id.header_version);
		TextView version = (TextView) findViewById(R.id.version);
		TextView headerNotice = (TextView) findViewById(R.id.header_notice);
		TextView notice = (TextView) findViewById(R.id.notice);
		
		headerDeveloper.setTypeface(font);
		developer.setTypeface(font);
		headerVersion.setTypeface(font);
		version.setTypeface(font);
		headerNotice.setTypeface(font);
		notice.setTypeface(font);
		
		// Mostrar boton atras
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Zero elevation removes the shadow under the action bar.
		getSupportActionBar().setElevation(0.0f);
	}
	
	/**
	 * Finds the toolbar on the first call and caches it in the field, so later calls reuse it. If
	 * the layout has no such view, no action bar is set and null is returned.
	 */
	protected Toolbar setupToolbar() {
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
		boolean returnValue;
		
		switch(item.getItemId()) {
		// The up arrow acts like the back button, and returning true marks the item as handled.
		case android.R.id.home:
			onBackPressed();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		
		return returnValue;
	}
}
