package com.alnoria.android.busmadrid.ui.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melnykov.fab.FloatingActionButton;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.database.BusMadridContract;
import com.alnoria.android.busmadrid.ui.adapters.EstimatesPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Screen for one bus stop: estimate and information pages, a favourite toggle and a banner ad. It
 * expects the stop name and stop id as intent extras under the keys used below.
 */
public class BusLinesEstimatedTimeActivity extends BaseActivity {

	// Pager que mostrara los fragments de estimaciones y lineas
	private ViewPager viewPager;

	// Pager adapter que manejara los fragments
	private EstimatesPagerAdapter pagerAdapter;

	// Titulos de los tabs
	private int[] tabTitleIds = new int[]{R.string.estimates, R.string.information};

	// Toolbar
	private Toolbar toolbar;

	// AdView para mostrar la publicidad
	private AdView adView;
	
	// Boton flotante para/eliminar de favoritos
	private FloatingActionButton fab;
	
	// Indica que es una parada favorita
	private boolean favorite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bus_lines_estimated_time_activity);
		// Must run before the getSupportActionBar calls below, so they act on this toolbar.
		setupToolbar();

		// Activando el boton de home y cambiar el titulo
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.estimates);

		// Instanciamos el viewpager y pager adapter
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Titles go in page order, matching EstimatesPagerAdapter positions 0 and 1.
		pagerAdapter = new EstimatesPagerAdapter(getSupportFragmentManager(), new String[]{getString(tabTitleIds[0]), getString(tabTitleIds[1])});
		viewPager.setAdapter(pagerAdapter);

		// Establecemos el viewpager al indicator
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		// setViewPager makes the indicator the pager's own listener. Page callbacks are therefore
		// registered on the indicator; setting one on the pager would replace the indicator.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// Poner el texto de la ActionBar segun el tab seleccionado
				switch (position) {
					case 0:
						getSupportActionBar().setTitle(R.string.estimates);
						break;
					case 1:
						// Page 1 shows the lines title in the action bar, which differs from its
						// tab title.
						getSupportActionBar().setTitle(R.string.lines);
						break;
				}
			}
		});

		// Recuperamos el nombre de la parada que esta pasando el activity
		String busStopName = getIntent().getExtras().getString("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName");

		// Establecemos el nombre de la parada
		TextView titleTv = (TextView) findViewById(R.id.titleBusStop);
		titleTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
		titleTv.setText(busStopName);
		
		// Boton de favoritos
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The flag mirrors the stored state as last read by updateFavoriteIcon, or as
				// flipped after the previous click.
				if (favorite) {
					// Hay que eliminar de favoritos
					final int busStopId = getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop");
					getContentResolver().delete(BusMadridContract.FavoriteBusStops.getUriForId(busStopId), null, null);
					
					SnackbarManager.show(Snackbar.with(getApplicationContext())
							.type(SnackbarType.MULTI_LINE)
							.text(String.format(getString(R.string.deleted_favorite_bus_stop), busStopId))
							.actionLabel(R.string.undo)
							.actionColorResource(R.color.snackbar_action_button_default)
							.swipeToDismiss(false)
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.actionListener(new ActionClickListener() {
								
								// Undo re-adds the row and then re-reads the state from the
								// database, so the flag and icon follow the stored row.
								@Override
								public void onActionClicked(Snackbar snackbar) {
									// Pulsado en deshacer eliminacion
									ContentValues values = new ContentValues();
									// The column name must be the same here and in the other
									// insert below.
									values.put("favorite_bus_stop", busStopId);
									getContentResolver().insert(BusMadridContract.FavoriteBusStops.CONTENT_URI, values);
									
									// Actualizar el estado
									updateFavoriteIcon();
								}
							}), BusLinesEstimatedTimeActivity.this);
				} else {
					// Hay que insertar en favoritos
					final int busStopId = getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop");
					ContentValues values = new ContentValues();
					values.put("favorite_bus_stop", busStopId);
					getContentResolver().insert(BusMadridContract.FavoriteBusStops.CONTENT_URI, values);
					
					// Mostrar mensaje al usuario
					SnackbarManager.show(Snackbar.with(getApplicationContext())
							.type(SnackbarType.MULTI_LINE)
							.text(String.format(getString(R.string.added_favorite_bus_stop), busStopId))
							.actionLabel(R.string.undo)
							.actionColorResource(R.color.snackbar_action_button_default)
							.swipeToDismiss(false)
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.actionListener(new ActionClickListener() {
								
								// Undo deletes the row again and re-queries, instead of flipping
								// the flag.
								@Override
								public void onActionClicked(Snackbar snackbar) {
									// Pulsado en deshacer
									getContentResolver().delete(BusMadridContract.FavoriteBusStops.getUriForId(busStopId), null, null);
									
									// Cambiar los iconos de favoritos
									updateFavoriteIcon();
								}
							}), BusLinesEstimatedTimeActivity.this);
				}
				
				// The flag is flipped locally after the write, without a new query. Only the undo
				// paths re-read the database.
				favorite = !favorite;		// Invertimos el estado
				// Establecemos la imagen
				fab.setImageResource((favorite) ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_outline_white_24dp);
			}
		});
		
		// Actualizar icono de favorito
		updateFavoriteIcon();

		// Coger el adview
		adView = (AdView) findViewById(R.id.ads);

		// Solicitud
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("YOUR_TEST_DEVICE_ID_1")
			.addTestDevice("YOUR_TEST_DEVICE_ID_2")
			.build();

		// Comprobar cuando se ha cargado el anuncio y mostrarlo
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The banner becomes visible only after an ad has loaded. Until then it keeps its
				// layout visibility.
				adView.setVisibility(View.VISIBLE);
			}
		});

		// Cargar el adview
		adView.loadAd(adRequest);
	}

	/**
	 * Same caching lookup as on the about screen. It returns null when the layout has no toolbar.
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
	
	/**
	 * Any row for this stop id means favourite. Must run after fab is assigned, since it sets the
	 * button image. The cursor is closed before returning.
	 */
	private void updateFavoriteIcon() {
		// Saber si es favorito o no
		int busStopId = getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop");
		Cursor cursor = getContentResolver().query(BusMadridContract.FavoriteBusStops.getUriForId(busStopId), new String[] { "_id" }, null, null, null);
		favorite = cursor.getCount() > 0;
		cursor.close();
		
		// Establecer la imagen dependiendo si favorito o no
		fab.setImageResource((favorite) ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_outline_white_24dp);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;

		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause the ad with the activity, so it stops working while the screen is not visible.
		adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume the ad only after the activity itself has resumed.
		adView.resume();
	}

	/**
	 * Método llamado antes de destruir la activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release the ad view's resources when the activity is destroyed.
		adView.destroy();
	}
}
