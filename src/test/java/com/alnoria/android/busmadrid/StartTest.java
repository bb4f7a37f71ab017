/*
 * Tests the start of the main activity: the first launch loads the catalogue behind a splash, a
 * splash restored after rotation is kept, later launches skip the splash, and an older database
 * version is updated without losing favourites. They also cover drawer navigation and a section
 * picked just before the activity stops. The tests share the "preferencias" file, whose
 * database_version (23 after loading) shows whether the catalogue was loaded. launchWatchingSplash
 * records the splash message in splashText through fragment lifecycle callbacks registered before
 * the activity is created.
 */
package com.alnoria.android.busmadrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alnoria.android.busmadrid.database.BusMadridContract;
import com.alnoria.android.busmadrid.ui.activities.AboutActivity;
import com.alnoria.android.busmadrid.ui.activities.BusMadridMain;
import com.alnoria.android.busmadrid.ui.activities.PreferenceActivity;
import com.alnoria.android.busmadrid.ui.activities.TransitfyActivity;
import com.alnoria.android.busmadrid.ui.fragments.BusLinesFragment;
import com.alnoria.android.busmadrid.ui.fragments.BusStopMapFragment;
import com.alnoria.android.busmadrid.ui.fragments.FavoriteBusStopsFragment;
import com.alnoria.android.busmadrid.ui.fragments.IssuesFragment;
import com.alnoria.android.busmadrid.ui.fragments.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * database_version here is 23 once the catalogue is loaded; lowering it makes the next launch
     * update.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("preferencias", Context.MODE_PRIVATE);

    /**
     * Stays null when no splash view was created while the action bar was hidden.
     */
    private String splashText;

    /** Launches the app, noting the splash's message if one shows under a hidden bar. */
    private BusMadridMain launchWatchingSplash() {
        // Reset so that a previous launch's message cannot pass for this one.
        splashText = null;
        ActivityController<BusMadridMain> controller = Robolectric.buildActivity(BusMadridMain.class, AppTestSupport.launcherIntent());
        // The callbacks are registered before setup so the splash's view creation during create is
        // seen; false leaves child fragments out.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof SplashFragment && !controller.get().getSupportActionBar().isShowing()) {
                    splashText = ((TextView) v.findViewById(R.id.splash_message)).getText().toString();
                }
            }
        }, false);
        // setup runs the activity to resumed; the activity is returned through waitForSection.
        return AppTestSupport.waitForSection(controller.setup().get());
    }

    /** Lets the drawer's slide run: it advances as the window is drawn. */
    private void frames(BusMadridMain main) {
        // A small canvas is enough: drawing the decor view is what advances the slide, and 20
        // steps of 50 ms cover one second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void firstLaunchLoadsTheCatalogueThenShowsFavouritesAndTransitfy() {
        BusMadridMain main = launchWatchingSplash();
        assertEquals("Cargando líneas y paradas…", splashText);
        // The version is 23 once the first load completes.
        assertEquals(23, preferences.getInt("database_version", -1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoriteBusStopsFragment);
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals("Paradas favoritas", main.getSupportActionBar().getTitle());
        AppTestSupport.follow(main, TransitfyActivity.class);
        // The first launch starts the promotion screen as an activity and shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSplashRestoredAfterRotationIsNotReplaced() {
        Bundle state = new Bundle();
        // The first instance saves its state during create, while the splash is in place.
        Robolectric.buildActivity(BusMadridMain.class, AppTestSupport.launcherIntent()).create().saveInstanceState(state);
        ActivityController<BusMadridMain> rotated = Robolectric.buildActivity(BusMadridMain.class, AppTestSupport.launcherIntent());
        int[] splashes = {0};
        rotated.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                // Every splash attached is counted; 1 means the restored splash was kept and no
                // second one was added.
                splashes[0] += f instanceof SplashFragment ? 1 : 0;
            }
        }, false);
        AppTestSupport.waitForSection(rotated.setup(state).get());
        assertEquals(1, splashes[0]);
        assertEquals(23, preferences.getInt("database_version", -1));
    }

    @Test
    public void laterLaunchesSkipTheSplashAndAnOldVersionUpdatesKeepingFavourites() {
        // The first launch's started activity is taken off the queue so that it does not affect
        // the checks below.
        shadowOf(AppTestSupport.launch()).getNextStartedActivity();
        BusMadridMain again = launchWatchingSplash();
        assertNull(splashText);
        // On later launches the promotion appears as a dialog instead of a started activity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Prueba Transitfy", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertNull(shadowOf(again).getNextStartedActivity());

        ContentValues favourite = new ContentValues();
        // Stop 7 is made a favourite and the version is lowered to 22, which forces the update
        // path on the next launch.
        favourite.put("favorite_bus_stop", 7);
        app.getContentResolver().insert(BusMadridContract.FavoriteBusStops.CONTENT_URI, favourite);
        preferences.edit().putInt("database_version", 22).commit();
        BusMadridMain updated = launchWatchingSplash();
        assertEquals("Actualizando líneas y paradas…", splashText);
        assertEquals(23, preferences.getInt("database_version", -1));
        // The favourite stop's name still shows after the update, so the favourites survived it.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(updated).contains("Colón"));
    }

    @Test
    public void drawerRowsOpenTheirSectionsAndHomeAndBackToggleIt() {
        BusMadridMain main = AppTestSupport.launch();
        // Clears the promotion start from the first launch.
        shadowOf(main).getNextStartedActivity();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        // Home toggles the drawer; frames lets the slide finish before the state is checked.
        shadowOf(main).clickMenuItem(android.R.id.home);
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        List<String> texts = AppTestSupport.texts(main);
        assertTrue(texts.containsAll(List.of("Paradas favoritas", "Líneas", "Paradas cercanas", "Incidencias",
                "Instalar Transitfy", "Ajustes", "Acerca de")));
        shadowOf(main).clickMenuItem(android.R.id.home);
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        assertTrue(AppTestSupport.openSection(main, R.id.lines_drawer_item) instanceof BusLinesFragment);
        assertTrue(AppTestSupport.openSection(main, R.id.near_stops_drawer_item) instanceof BusStopMapFragment);
        // Opening the nearby section asks for location, and the denial answers that request before
        // the next section opens.
        AppTestSupport.denyLocation(main);
        assertTrue(AppTestSupport.openSection(main, R.id.issues_drawer_item) instanceof IssuesFragment);
        assertTrue(AppTestSupport.openSection(main, R.id.favorite_drawer_item) instanceof FavoriteBusStopsFragment);
        // Each row pairs a drawer item with the index of the activity class it must start.
        for (int[] row : new int[][]{{R.id.install_transitfy_drawer_item, 0}, {R.id.settings_drawer_item, 1}, {R.id.about_drawer_item, 2}}) {
            main.findViewById(row[0]).performClick();
            AppTestSupport.settle();
            assertEquals(new Class<?>[]{TransitfyActivity.class, PreferenceActivity.class, AboutActivity.class}[row[1]].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        drawer.openDrawer(GravityCompat.START);
        frames(main);
        // Back with the drawer open must close the drawer and not finish the activity.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aSectionPickedJustBeforeLeavingShowsOnReturn() {
        BusMadridMain main = AppTestSupport.launch();
        // The row is clicked, then the activity goes through pause, stop and save state at once;
        // after the restart the chosen section must still appear.
        main.findViewById(R.id.lines_drawer_item).performClick();
        Instrumentation behind = InstrumentationRegistry.getInstrumentation();
        behind.callActivityOnPause(main);
        behind.callActivityOnStop(main);
        behind.callActivityOnSaveInstanceState(main, new Bundle());
        AppTestSupport.settle();
        behind.callActivityOnRestart(main);
        behind.callActivityOnStart(main);
        behind.callActivityOnResume(main);
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BusLinesFragment);
    }
}
