/*
 * Helpers shared by the Robolectric screen tests. The Emt rule starts a local HTTP server that
 * answers from a temporary folder, which serve fills with JSON files. launch, waitForSection and
 * openSection drive the main activity, while waitFor and settle pump the main looper until
 * background loads come back. follow and denyLocation start the next activity the way the platform
 * would, and texts and screenshot read the result.
 */
package com.alnoria.android.busmadrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.alnoria.android.busmadrid.ui.activities.BusMadridMain;
import com.alnoria.android.busmadrid.ui.fragments.SplashFragment;
import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the screen tests: the app's start, the EMT stand-in, waiting, reading the screen. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts stubs/emt/EmtServer (default package, so by reflection) on the app's port 8089. */
    public static HttpServer startEmt(Path dataDir) throws Exception {
        // Class.forName resolves the class by its plain name, and the static start(int, Path)
        // method is invoked with a null receiver.
        return (HttpServer) Class.forName("EmtServer").getMethod("start", int.class, Path.class).invoke(null, 8089, dataDir);
    }

    /** The EMT stand-in around each test of a class, answering from a fresh folder. */
    public static final class Emt extends ExternalResource {

        public Path data;
        private HttpServer server;

        @Override
        protected void before() throws Exception {
            data = Files.createTempDirectory("emt");
            server = startEmt(data);
        }

        /** Takes the server down, as when it can't be reached. */
        public void stop() {
            server.stop(0);
            // Cleared so that after() does not stop the server a second time when the test already
            // stopped it.
            server = null;
        }

        @Override
        protected void after() {
            if (server != null) {
                stop();
            }
        }
    }

    /** Writes one answer of the EMT stand-in: path such as "estimates/1". */
    public static void serve(Path dataDir, String path, String json) throws IOException {
        Path file = dataDir.resolve(path + ".json");
        // Creates parent folders for nested paths: "estimates/1" becomes estimates/1.json inside a
        // new estimates folder.
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** Loaders run on real threads: runs the main looper (and its clock) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Runs at most 300 rounds. Each sleeps 10 ms of real time so loader threads can run, then
        // moves 50 ms of main-looper time so their results are delivered: about 3 s of wall time
        // and 15 s of looper time before the final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Lets background loads that were started come back: a few rounds of the main looper. */
    public static void settle() {
        int[] rounds = {0};
        // The counter lives in an array because a lambda can only capture effectively final
        // locals. Checks 1 to 20 return false and the 21st returns true, so exactly 20 rounds run.
        waitFor(() -> ++rounds[0] > 20);
    }

    /** Launches BusMadridMain as the launcher does and lets the splash and first section finish. */
    public static BusMadridMain launch() {
        return waitForSection(Robolectric.buildActivity(BusMadridMain.class, launcherIntent()).setup().get());
    }

    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Waits until the main screen shows a section (the splash, if any, has finished). */
    public static BusMadridMain waitForSection(BusMadridMain main) {
        waitFor(() -> {
            Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The splash also sits in content_frame, so it is excluded; isResumed ensures the
            // section has finished starting.
            return section != null && !(section instanceof SplashFragment) && section.isResumed();
        });
        settle();
        return main;
    }

    /** Taps a drawer row of the main screen and waits until its section is shown. */
    public static Fragment openSection(BusMadridMain main, int drawerItemId) {
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        main.findViewById(drawerItemId).performClick();
        waitFor(() -> {
            Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Comparing with the fragment that was there before means the wait ends only once a
            // different fragment has taken its place.
            return section != before && section != null && section.isResumed();
        });
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts, as the platform would, the activity that the given one asked for last. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the recorded intent, so a second call sees the one after
        // it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the same intent the app
        // sent.
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        settle();
        return activity;
    }

    /** Denies, as the user would, the location permission that Dexter's dialog asks for. */
    public static void denyLocation(Activity from) {
        DexterActivity dialog = follow(from, DexterActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(dialog).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // The denial is sent for the dialog's own request code and permissions, as the platform
        // would deliver it.
        dialog.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Texts of the shown views with this id, in layout order. */
    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view.getId() == id) {
            // Unlike collect, this keeps empty texts and casts every matching view to TextView, so
            // the id must belong to text views.
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so returning here skips all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the window into a PNG (needs the native graphics mode). */
    public static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
