package com.TorteRel;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a phone would: puts the stand-ins in place, opens the launcher and writes what it shows to
 * target/start.png. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.install();
        Host.peripheral("BND-S1", "00:11:22:33:44:55"); // a remote in range: a zone's add-device screen finds it
        Activity shown = Host.start();
        // Native graphics mode makes the views draw real pixels; the path is relative to the
        // working directory, the module root under Maven.
        Host.screenshot(shown, new File("target/start.png"));
        System.out.println("The app shows " + shown.getClass().getSimpleName() + ": target/start.png");
    }
}
