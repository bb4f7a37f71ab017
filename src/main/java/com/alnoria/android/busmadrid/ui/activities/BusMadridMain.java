/*
 * Runs the app's main screen: a navigation drawer with seven items, where positions 0-3 swap a
 * fragment into content_frame and positions 4-6 start other activities. onCreate reads the stored
 * database version from the "preferencias" preferences. When that version is missing or older than
 * SplashFragment.DATABASE_VERSION, it shows a SplashFragment with the action bar hidden and the
 * drawer locked. When the splash finishes, it calls onContinue, which runs the same
 * setupInitialState path as a normal start. The updating flag and the selected position survive
 * recreation through onSaveInstanceState. Each drawer click goes through selectDrawerPosition,
 * which posts showSection 300 ms later.
 */
package com.alnoria.android.busmadrid.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.dialogs.TransitfyDialog;
import com.alnoria.android.busmadrid.ui.fragments.BusLinesFragment;
import com.alnoria.android.busmadrid.ui.fragments.BusStopMapFragment;
import com.alnoria.android.busmadrid.ui.fragments.FavoriteBusStopsFragment;
import com.alnoria.android.busmadrid.ui.fragments.IssuesFragment;
import com.alnoria.android.busmadrid.ui.fragments.SplashFragment;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class BusMadridMain extends BaseActivity implements SplashFragment.OnContinueListener {
    /**
     * Icons for the drawer rows, matched by index to drawerItemIds and to the
     * navigation_drawer_options titles; setupDrawer loops over this array's length, so the other
     * two must have at least as many entries.
     */
    private static final int[] drawerIconResIds = new int[]{
            R.drawable.ic_stars_black_24dp,     //Bus favoritos
            R.drawable.ic_subject_black_24dp,   //Bus lines
            R.drawable.ic_drawer_near,          //Bus cerca
            R.drawable.ic_warning_black_24dp,   //Bus advertencias
            R.drawable.baseline_get_app_black_24,   //Transitfy
            R.drawable.ic_settings_black_24dp,  //Settings
            R.drawable.ic_info_black_24dp       //About
    };
    /**
     * View ids of the drawer rows inside container_drawer_items; index i here is drawer position
     * i, where 0-3 are fragment sections and 4-6 start activities.
     */
    private static final int[] drawerItemIds = new int[]{
            R.id.favorite_drawer_item,
            R.id.lines_drawer_item,
            R.id.near_stops_drawer_item,
            R.id.issues_drawer_item,
            R.id.install_transitfy_drawer_item,
            R.id.settings_drawer_item,
            R.id.about_drawer_item
    };
    private DrawerLayout drawerLayout;
    private View leftDrawer;
    private ActionBarDrawerToggle drawerToggle;
    private String currentPositionKey = "current_position";
    private String loadOrUpdateKey = "load_or_update";
    /**
     * Starts at -1 so the first selectDrawerPosition(0) is not mistaken for a repeat; it is only
     * ever set to 0-3, because positions 4-6 open activities and leave the current section
     * selected.
     */
    private int currentPosition;
    /**
     * True while the splash is showing; it is saved and restored so a recreated activity keeps the
     * splash instead of building the drawer.
     */
    private boolean updating;
    private Handler handler;
    private Toolbar toolbar;
    /**
     * Maps row index to drawer position; setupDrawer fills it with 0-6, so today the mapping is
     * one to one.
     */
    private List<Integer> drawerItemIndexes = new ArrayList<Integer>();
    private View[] drawerItemViews = null;
    private Bitmap[] drawerIconBitmaps;
    private String[] navigationTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_navigation_drawer);
        initToolbar();

        SharedPreferences pref = getSharedPreferences("preferencias", MODE_PRIVATE);
        //Obtener la version
        int version = pref.getInt("database_version", -1);

        // Obtenemos el handler para la comunicacion
        handler = new Handler();

        //Cargamos el menu de navegacion
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackground(R.color.color_primary_dark);

        //recuperamos los valores
        if (savedInstanceState != null) {
            // A restored true means a splash fragment came back with the activity, so only the bar
            // is hidden and the drawer setup waits for onContinue.
            updating = savedInstanceState.getBoolean(loadOrUpdateKey, false);
            if (updating) {
                getSupportActionBar().hide();
            }
        } else {
            updating = false;
        }

        //Comienza todo el proceso de actualizacion
        // A splash restored with the activity goes on with its own load; no second one replaces it.
        if (version == -1 && !updating) {
            // No stored version (-1) means nothing has been loaded yet, so the splash starts with
            // isUpdate false.
            showUpdateScreen(false);
        } else if (version < SplashFragment.DATABASE_VERSION && !updating) {
            // An older stored version starts the splash with isUpdate true; e.g. a stored 3
            // against a DATABASE_VERSION of 4 lands here, while a stored 4 falls through to the
            // normal start.
            showUpdateScreen(true);
        } else if (!updating) {
            // The database is current; the saved bundle is passed on so a recreated activity keeps
            // its section instead of reopening favorites.
            setupInitialState(savedInstanceState);
        }
    }

    /**
     * Sets updating first so onSaveInstanceState records it, hides the bar and locks the drawer
     * closed so no section can be picked before onContinue, then replaces content_frame with a
     * SplashFragment carrying isUpdate as its argument.
     */
    private void showUpdateScreen(boolean isUpdate) {
        updating = true;
        //Ocultar la barra
        getSupportActionBar().hide();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Fragment splashFragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putBoolean("isUpdate", isUpdate);
        splashFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, splashFragment).commit();
    }

    /**
     * Looks up toolbar_actionbar once and installs it as the support action bar; later calls
     * return the cached view, and the result is null when the layout has no such view.
     */
    protected Toolbar initToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    /**
     * Builds the drawer, then picks the section: with no saved state currentPosition is reset to
     * -1 so selectDrawerPosition(0) opens favorites; with saved state only the highlight is
     * restored and the fragment brought back by the fragment manager stays.
     */
    private void setupInitialState(Bundle savedInstanceState) {
        setupDrawer();

        if (savedInstanceState == null) {
            currentPosition = -1;
            selectDrawerPosition(0);
        } else {
            currentPosition = savedInstanceState.getInt(currentPositionKey);
            updateDrawerHighlight(currentPosition);
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences pref = getSharedPreferences("preferencias", MODE_PRIVATE);
                //Usamos esto para saber si es la primera vez que abrimos la app
                boolean firstTime = pref.getBoolean("first_run", true);
                // Both flags are read before either is written, so the checks below see
                // start-of-launch values: on the first launch first_run is true and show_transitfy
                // false, so openTransitfy runs and the dialog does not; on every later launch both
                // have flipped and the dialog is shown instead.
                boolean transitfyLaunched = pref.getBoolean("show_transitfy", false);

                if (firstTime) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });

                    // Establecemos que ya no es la primera vez que lanzamos
                    // la app
                    pref.edit().putBoolean("first_run", false).commit();
                }

                // Opens the index-4 activity once per install; it also fires when first_run is
                // already false but show_transitfy was never set, and then the dialog below is
                // skipped because transitfyLaunched was read as false.
                if (!transitfyLaunched) {
                    openTransitfy();
                    // Marcamos que Transitfy ya se ha mostrado
                    pref.edit().putBoolean("show_transitfy", true).commit();
                }

                //Si no es la primera vez y Transitfy ya se habia mostrado,
                //mostramos el dialogo de Transitfy
                if (!firstTime && transitfyLaunched) {
                    //Mostrar el dialogo
                    TransitfyDialog transitfyDialog = new TransitfyDialog(BusMadridMain.this);
                    transitfyDialog.setPadding(10, 7, 10, 7);
                    transitfyDialog.setTitle(getString(R.string.title_transitfy));
                    transitfyDialog.setMessage(getString(R.string.text_transitfy));
                    transitfyDialog.setNegativeText(getString(R.string.negative_transitfy));
                    transitfyDialog.setPositiveText(getString(R.string.positive_transitfy));
                    transitfyDialog.setNeutralText(getString(R.string.neutral_transitfy));
                    transitfyDialog.setIcon(R.drawable.transitfy);
                    transitfyDialog.showDialog();

                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle is still null while the splash is showing, since setupDrawer has not run;
        // onContinue calls this method again once the toggle exists so its icon matches the
        // drawer.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same null check, since a configuration change can arrive while the splash is showing.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Takes the shorter screen side, so the width is the same in portrait and landscape, and
     * subtracts one action bar height: the theme's actionBarSize when it resolves, else 56dp. E.g.
     * 1080x1920 px with a 168 px bar (56dp at density 3) gives 1080 - 168 = 912 px.
     */
    private int computeDrawerWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        // the size of the Action Bar:
        TypedValue tv = new TypedValue();
        int actionBarHeight = -1;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
        }
        if (actionBarHeight == -1) {
            actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    56, metrics);
        }
        return screenWidth - actionBarHeight;
    }

    private void setupDrawer() {
        leftDrawer = findViewById(R.id.left_drawer);

        // Ancho del menu: lado menor de la pantalla menos el alto de un actionbar
        ViewGroup.LayoutParams drawerParams = leftDrawer.getLayoutParams();
        drawerParams.width = computeDrawerWidth();
        leftDrawer.setLayoutParams(drawerParams);

        Typeface light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        ((TextView) (findViewById(R.id.rectangle_bus_santander))).setTypeface(light);
        ((TextView) (findViewById(R.id.rectangle_estimates_pocket))).setTypeface(light);

        View itemsContainer = findViewById(R.id.container_drawer_items);
        // Each open and close invalidates the options menu so onPrepareOptionsMenu can hide the
        // search item while the drawer is open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }
        };

        // Click listeners and updateDrawerHighlight read positions through this list, not from the
        // row index itself.
        drawerItemIndexes.add(0);
        drawerItemIndexes.add(1);
        drawerItemIndexes.add(2);
        drawerItemIndexes.add(3);
        drawerItemIndexes.add(4);
        drawerItemIndexes.add(5);
        drawerItemIndexes.add(6);

        drawerItemViews = new View[drawerItemIndexes.size()];

        navigationTitles = getResources().getStringArray(R.array.navigation_drawer_options);

        drawerIconBitmaps = new Bitmap[drawerIconResIds.length];

        final Typeface rMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        // Index i must line up across drawerIconResIds, drawerItemIds and the title array; a
        // shorter title array throws ArrayIndexOutOfBoundsException here. Each row starts
        // unselected and gets a click bound to its position.
        for (int i = 0; i < drawerIconBitmaps.length; i++) {
            drawerIconBitmaps[i] = BitmapFactory.decodeResource(getResources(), drawerIconResIds[i]);
            final View item = itemsContainer.findViewById(drawerItemIds[i]);
            ImageView iconView = (ImageView) item.findViewById(R.id.drawerIcon);
            TextView titleView = (TextView) item.findViewById(R.id.drawerTitle);
            titleView.setTypeface(rMedium);
            iconView.setImageBitmap(drawerIconBitmaps[i]);
            titleView.setText(navigationTitles[i]);
            styleDrawerItem(item, false);

            // Copied into a final local so each anonymous listener captures its own position.
            final int index = drawerItemIndexes.get(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDrawerItemSelected(index);
                }
            });
            drawerItemViews[i] = item;
        }

        drawerLayout.setDrawerListener(drawerToggle);

        // Shows the home button that onOptionsItemSelected uses to toggle the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    /**
     * Tints a row's icon and title with the selected or normal colors; the install row is excluded
     * and always keeps its own fixed color, whatever isSelected says.
     */
    private void styleDrawerItem(View item, boolean isSelected) {
        ImageView iconView = (ImageView) item.findViewById(R.id.drawerIcon);
        TextView titleView = (TextView) item.findViewById(R.id.drawerTitle);

        if (item.getId() != R.id.install_transitfy_drawer_item) {
            iconView.setColorFilter(isSelected ?
                    getResources().getColor(R.color.navdrawer_icon_tint_selected) :
                    getResources().getColor(R.color.navdrawer_icon_tint));

            titleView.setTextColor(isSelected ?
                    getResources().getColor(R.color.navdrawer_text_color_selected) :
                    getResources().getColor(R.color.navdrawer_text_color));
        } else {
            iconView.setColorFilter(getResources().getColor(R.color.navdrawer_icon_install_transitfy));

            titleView.setTextColor(getResources().getColor(R.color.navdrawer_icon_install_transitfy));
        }
    }

    private void onDrawerItemSelected(final int position) {
        selectDrawerPosition(position);
    }

    /**
     * Re-selecting the current position only closes the drawer. For a new position, showSection
     * runs after 300 ms, so the 150 ms fade-out below has finished before the swap. For 0-3, the
     * highlight and currentPosition change at once. Positions 4-6 change neither, so after leaving
     * the started activity the user is back on the section that stayed highlighted.
     */
    private void selectDrawerPosition(final int position) {
        if (currentPosition != position) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    showSection(position);
                }
            }, 300);

            // Salvo para Transitfy, Settings y About
            if (position != 6 && position != 5 && position != 4) {
                updateDrawerHighlight(position);
                currentPosition = position;

                View contentView = findViewById(R.id.content_frame);
                if (contentView != null) {
                    ViewPropertyAnimator.animate(contentView).alpha(0).setDuration(
                            150);
                }
            }
        }
        // Runs on every selection, including a repeat of the current one.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Does nothing while drawerItemViews is null, that is before setupDrawer has run; otherwise
     * restyles every row, selecting only the one mapped to position.
     */
    private void updateDrawerHighlight(int position) {
        if (drawerItemViews != null) {
            for (int i = 0; i < drawerItemViews.length; i++) {
                if (i < drawerItemIndexes.size()) {
                    int thisItemPosition = drawerItemIndexes.get(i);
                    styleDrawerItem(drawerItemViews[i], position == thisItemPosition);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise leaves through the default handling;
        // the null checks cover the splash phase, when leftDrawer has not been looked up yet.
        if (drawerLayout != null && leftDrawer != null && drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Called from the delayed runnable. Positions 4-6 start an activity. For 0-3, it first looks
     * for a fragment under the class's simple name and creates one only when none is found, then
     * replaces content_frame and fades the frame back to full opacity.
     */
    private void showSection(int position) {
        // Si el item a mostrar es el de Settings, el About, o Transitfy
        if (position == 5 || position == 6 || position == 4) {
            switch (position) {
                case 5:
                    // Es Settings
                    Intent preferences = new Intent(this, PreferenceActivity.class);
                    startActivity(preferences);
                    break;
                case 6:
                    // Es about
                    Intent about = new Intent(this, AboutActivity.class);
                    startActivity(about);
                    break;
                case 4:
                    openTransitfy();
                    break;
                default:
                    throw new IllegalArgumentException("Posicion no valida: " + position);
            }
            // Si no es el caso, se muestra el el fragment correspondiente
        } else {
            Fragment fragment;
            switch (position) {
                case 0:
                    // Favoritos
                    String fragmentTag = FavoriteBusStopsFragment.class.getSimpleName();

                    fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

                    if (fragment == null) {
                        fragment = new FavoriteBusStopsFragment();
                    }
                    break;
                case 1:
                    //Lineas
                    fragmentTag = BusLinesFragment.class.getSimpleName();

                    fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

                    if (fragment == null) {
                        fragment = new BusLinesFragment();
                    }
                    break;
                case 2:
                    //Paradas cercanas
                    fragmentTag = BusStopMapFragment.class.getSimpleName();

                    fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

                    if (fragment == null) {
                        fragment = new BusStopMapFragment();
                    }
                    break;
                case 3:
                    //Advertencias
                    fragmentTag = IssuesFragment.class.getSimpleName();

                    fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

                    if (fragment == null) {
                        fragment = new IssuesFragment();
                    }
                    break;
                default:
                    // Any position outside 0-6 ends here, since 4-6 were handled by the outer
                    // branch.
                    throw new IllegalArgumentException("Posicion no valida");
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            View contentView = findViewById(R.id.content_frame);
            if (contentView != null) {
                ViewPropertyAnimator.animate(contentView).alpha(1).setDuration(
                        150);
            }
            // The section may come after the activity saved its state (left within the 300 ms).
            ft.commitAllowingStateLoss();
            updateDrawerHighlight(position);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (drawerLayout != null) {
            // findItem returns null when no menu contains action_search, so the item is only
            // touched when present.
            boolean drawerOpen = (leftDrawer != null && drawerLayout.isDrawerOpen(leftDrawer));
            // Search is supposed to be disabled when the navigation drawer is
            // open
            final MenuItem searchItem = menu.findItem(R.id.action_search);
            if (searchItem != null) {
                searchItem.setVisible(!drawerOpen);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (item.getItemId() == android.R.id.home) {
                    // Home toggles the drawer by hand, and the call still falls through to the
                    // superclass afterwards.
                    if (drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.closeDrawer(leftDrawer);
                    } else {
                        drawerLayout.openDrawer(leftDrawer);
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Splash callback: clears updating, unlocks the drawer, and builds the drawer and opens
     * favorites via setupInitialState(null). It then calls onPostCreate(null) so the new
     * drawerToggle syncs, because the first onPostCreate ran with no toggle.
     */
    @Override
    public void onContinue() {
        updating = false;
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        setupInitialState(null);
        onPostCreate(null);
        //Mostrar la barra de nuevo
        getSupportActionBar().show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate and setupInitialState on recreation.
        outState.putInt(currentPositionKey, currentPosition);
        outState.putBoolean(loadOrUpdateKey, updating);
    }

    /**
     * Reached from the once-per-install flag check and from drawer position 4.
     */
    private void openTransitfy() {
        Intent transitfy = new Intent(this, TransitfyActivity.class);
        startActivity(transitfy);
    }
}
