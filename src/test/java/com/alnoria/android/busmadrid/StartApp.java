/*
 * Runs the app at a fixed screen size against a local server that serves files from
 * stubs/emt/data. The server is started before launch so the first screen can load from it, and it
 * is stopped in finally. The visible texts are printed and the rendered window is saved as a PNG.
 */
package com.alnoria.android.busmadrid;

import com.alnoria.android.busmadrid.ui.activities.BusMadridMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;

/**
 * The README's start: `mvn -B test -Dtest=StartApp` launches the app under Robolectric with the EMT
 * stand-in on stubs/emt/data, prints the texts on screen and writes target/screen.png. Not part of
 * the normal test run (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory, so this must be run from the project
        // root.
        HttpServer emt = AppTestSupport.startEmt(Paths.get("stubs/emt/data"));
        try {
            BusMadridMain main = AppTestSupport.launch();
            AppTestSupport.texts(main).forEach(System.out::println);
            // The screenshot has real pixels only because the class runs in native graphics mode.
            AppTestSupport.screenshot(main, "target/screen.png");
        } finally {
            // Stopping with a delay of 0 closes the server at once.
            emt.stop(0);
        }
    }
}
