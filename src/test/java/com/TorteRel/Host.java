package com.TorteRel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Login.LoginActivity;
import com.Network.BluetoothLeService;
import com.TorteRel.standin.BlePeripheral;
import com.TorteRel.standin.Geocoding;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.RecordDB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: puts the stand-ins in place, starts the app at its launcher and follows the
 * screens it opens, as the phone would.
 */
public class Host {
    /**
     * Weak keys let finished screens be collected. Only screens opened through follow() are
     * entered here, so back() works only on those.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    /**
     * Puts the stand-ins in place: the bound BLE service the screens bind to; the phone's Bluetooth is on; the phone's
     * location (allowed, a last known fix in London) and the places its geocoding service knows.
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        // Any bind to BluetoothLeService receives the binder of a service instance that has really
        // been created, so the screens talk to a working service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5007);
        fix.setLongitude(-0.1246);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Geocoding.clear();
        Geocoding.place("Parliament Square, London SW1P 3BD", "London", 51.5007, -0.1246);
        Geocoding.place("1 High Street, Oxford OX1 4AP", "Oxford", 51.7520, -1.2577);
    }

    /**
     * Stores a device in zone 1 as AddDeviceActivity does: numbered one past the phone's device count, which it
     * advances. Returns its id.
     */
    public static int storeDevice(String name, String type, String address) {
        return store("default_make", name, type, "Off", address, "default_password", "default");
    }

    /** Stores the weather of zone 1 as ZoneCreationActivity does with a new zone. Returns its id. */
    public static int storeWeather() {
        return store("Weather", "Home", "Weather", "20", "Unknown", "unknown", "Unavailable");
    }

    private static int store(String make, String name, String type, String state, String address, String password,
                             String description) {
        Application app = RuntimeEnvironment.getApplication();
        RecordDB recordDB = new RecordDB(app);
        DeviceDB deviceDB = new DeviceDB(app);
        recordDB.open();
        deviceDB.open();
        // The new id is one past the recorded count. Recording it below makes the next call one
        // higher, so an empty store gives ids 1, then 2.
        int id = recordDB.getDeviceNumber() + 1;
        // Every device goes into zone 1, with channel names 1 to 5 and their values at 0.
        deviceDB.createDevice(app, id, 1, make, name, type, "default_model", state, address, password, 0, description,
                "", "Channel 1", 0, "Channel 2", 0, "Channel 3", 0, "Channel 4", 0, "Channel 5", 0);
        recordDB.updateDevice(id);
        deviceDB.close();
        recordDB.close();
        return id;
    }

    /** Switches on a BLE device in range of the phone, with the given name and address. */
    public static BlePeripheral peripheral(String name, String address) {
        return new BlePeripheral(name, address).advertise();
    }

    /** Starts the launcher and returns the screen it opens. */
    public static Activity start() {
        return follow(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Starts every screen opened since the last call, in turn, and returns the last one. */
    public static Activity follow(Activity current) {
        Intent next;
        // Drains the queue of started intents, so a screen that opens another during setup is
        // followed too.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                // The intent must name its component; the class is looked up from that name. An
                // unknown class fails the run rather than being skipped.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Built from the started intent so its extras reach the screen; setup() takes it
                // through create, start and resume.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
                current = controller.get();
                controllers.put(current, controller);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return current;
    }

    /** Follows the screens opened since the last call and checks that the last one is of the given class. */
    public static <T extends Activity> T next(Activity current, Class<T> expected) {
        Activity shown = follow(current);
        assertNotNull(shown);
        assertEquals(expected, shown.getClass());
        return expected.cast(shown);
    }

    /** Presses Back on the screen on top and shows the one under it again, which the phone stopped while it was hidden. */
    public static void back(Activity top, Activity under) {
        // The screen underneath was left resumed when the top one opened, so it is first brought
        // to the stopped state it would have on the phone.
        controllers.get(under).pause().stop();
        top.onBackPressed();
        controllers.get(top).pause().stop().destroy();
        // Restarting, then resuming, runs the screen's onRestart and onResume as on returning from
        // Back.
        controllers.get(under).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on the sign-in screen shown, as user ann, and returns the zones it opens. */
    public static ZonesActivity signIn(Activity shown) {
        LoginActivity login = next(shown, LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUserName)).setText("ann");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        tap(login, "Sign in");
        return next(login, ZonesActivity.class);
    }

    /** Clicks the first view showing the text, then runs what the click posted. */
    public static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text containing the given one, ignoring case, so the first
        // match may not be the exact label. No match at all throws.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button showing the text, which the user must be able to see, then runs what the click posted. */
    public static void tap(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Keeps only buttons whose whole label equals the text, e.g. "Sign in" but not "Sign in
        // later".
        found.removeIf(view -> !(view instanceof Button) || !((Button) view).getText().toString().equals(text));
        // The label is the failure message, so a hidden button is named.
        assertTrue(text, found.get(0).isShown());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper, letting its clock and real time go on in steps of 20 ms so that delayed messages and
     * background threads get their turn, until the condition holds (at most 20 s of real time).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before the check lets an already-true condition return without the clock
            // moving, so waitFor(() -> true) just runs what is posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Real sleep gives background threads time; the looper clock is advanced
                // separately below so delayed messages fall due.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The screen must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
