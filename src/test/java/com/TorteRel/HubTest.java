package com.TorteRel;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.TorteRel.Device.WifiConnectionActivity;
import com.TorteRel.Device.WifiControllerActivity;
import com.TorteRel.standin.WifiHub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting up a Wi-Fi hub over Bluetooth, from its tile in the zone. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    /** The kitchen holds the hub; the phone is on the Wi-Fi network HomeNet. */
    @Before
    public void setUp() {
        ZoneContentsTest.kitchen();
        ZoneContentsTest.store("HUB-01", "WiFi Hub");
        Context app = RuntimeEnvironment.getApplication();
        // The connectivity manager reports a connected Wi-Fi link and the Wi-Fi manager names it
        // HomeNet; connect asserts this is the only network the controller offers, even when the
        // hub also sees others.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** Taps the hub's tile once the zone's scan has found the hub and follows to the screen it opens. */
    static WifiControllerActivity tapHub(ZoneContentsActivity zone) {
        // A blue dot on the first tile is the sign the tests use that the zone's scan has found
        // the advertising hub, so the tile is not clicked before then.
        Host.waitFor(() -> ZoneContentsTest.dot(zone, 0) == R.drawable.dot_blue);
        shadowOf(ZoneContentsTest.grid(zone)).performItemClick(0);
        // peekNextStartedActivity leaves the started intent queued, so Host.next can still take it
        // and start the controller screen.
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Host.next(zone, WifiControllerActivity.class);
    }

    /** Opens the hub's tile, waits out the screen's 20 s scan, picks the hub and waits for its link. */
    static WifiControllerActivity chooseHub() {
        WifiControllerActivity screen = tapHub(ZoneContentsTest.openZone());
        ListView hubs = (ListView) screen.findViewById(R.id.listHubs);
        // Advancing the looper clock by 20 s ends the screen's timed scan without waiting in real
        // time; the hub list is only expected to be enabled after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(hubs.isEnabled());
        assertEquals("HUB-01", hubs.getAdapter().getItem(0));
        shadowOf(hubs).performItemClick(0);
        // bleInstrDoer is only set once the link to the chosen hub is up; until then connect would
        // have nothing to send through.
        Host.waitFor(() -> screen.bleInstrDoer != null);
        return screen;
    }

    /** Picks the phone's network, the only one offered, types the password and taps Connect. */
    static void connect(WifiControllerActivity screen, String password) {
        ListView networks = (ListView) screen.findViewById(R.id.listWifi);
        assertEquals(1, networks.getAdapter().getCount());
        assertEquals("HomeNet", networks.getAdapter().getItem(0));
        shadowOf(networks).performItemClick(0);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText(password);
        screen.findViewById(R.id.btnConnect).performClick();
    }

    @Test
    public void theHubJoinsThePhonesNetwork() {
        // hub.networks holds the networks the hub reports, keyed by name; Cafe is there too, but
        // connect still expects only HomeNet to be listed.
        WifiHub hub = new WifiHub("HUB-01", ZoneContentsTest.ADDRESS);
        hub.networks.put("HomeNet", -48);
        hub.networks.put("Cafe", -80);
        hub.advertise();
        WifiControllerActivity screen = chooseHub();
        assertEquals("HUB-01", Host.text(screen, R.id.device_chosen));
        connect(screen, "correct horse battery");
        // The hub's password stays null until it has taken in the whole credentials message, so
        // this wait also proves the message was complete.
        Host.waitFor(() -> hub.password != null);
        assertEquals("HomeNet", hub.ssid);
        assertEquals("correct horse battery", hub.password);
        // No alert at all means the screen reported no Bluetooth failure during the exchange.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPacketLeftUnansweredWarns() {
        // This hub gives no reply to any write starting with WFC, the prefix of the credentials
        // message, while answering everything else as usual so that scanning and linking still
        // succeed.
        WifiHub hub = new WifiHub("HUB-01", ZoneContentsTest.ADDRESS) {
            @Override
            protected byte[] answer(byte[] written) {
                return new String(written).startsWith("WFC") ? null : super.answer(written);
            }
        };
        hub.advertise();
        connect(chooseHub(), "secret");
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bluetooth Failure", shadowOf(warning).getTitle().toString());
        assertNull(hub.password);
    }

    @Test
    public void aPasswordFillingTheLastPacketArrivesWhole() {
        WifiHub hub = new WifiHub("HUB-01", ZoneContentsTest.ADDRESS);
        hub.networks.put("HomeNet", -48);
        hub.advertise();
        connect(chooseHub(), "0123456789abcdef"); // WFC->>HomeNet<<->>0123456789abcdef<<-WFC is 40 bytes
        Host.waitFor(() -> hub.password != null);
        // The password must come through whole, with nothing cut from the message's full last
        // packet.
        assertEquals("0123456789abcdef", hub.password);
    }

    @Test
    public void searchBeforeChoosingAHubAsksForOne() {
        // The screen is started on its own, so no hub has been chosen when Search is clicked.
        WifiConnectionActivity screen = Robolectric.buildActivity(WifiConnectionActivity.class).setup().get();
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please choose a hub first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSearchLeftUnansweredEmptiesTheNetworks() {
        // scans counts SCAN commands: the first is answered, so the network list fills once, and
        // every later one gets no reply.
        WifiHub hub = new WifiHub("HUB-01", ZoneContentsTest.ADDRESS) {
            int scans;

            @Override
            protected String answer(String command) {
                return command.startsWith("SCAN") && ++scans > 1 ? null : super.answer(command);
            }
        };
        hub.networks.put("HomeNet", -48);
        hub.advertise();
        WifiConnectionActivity screen = Robolectric.buildActivity(WifiConnectionActivity.class).setup().get();
        ListView hubs = (ListView) screen.findViewById(R.id.listViewHub);
        Host.waitFor(() -> hubs.getCount() == 1);
        shadowOf(hubs).performItemClick(0);
        ListView networks = (ListView) screen.findViewById(R.id.listViewWifi);
        // One row in the network list is the answer to the first, answered scan.
        Host.waitFor(() -> networks.getChildCount() == 1);
        screen.findViewById(R.id.btnSearch).performClick();
        // The button comes back once the screen stops waiting on the unanswered search; waitFor
        // moves the clock on in 20 ms steps until it does.
        Host.waitFor(() -> screen.findViewById(R.id.btnSearch).isEnabled());
        // A raw touch down and up at (10, 10) goes through the list's own touch handling where the
        // top row was; afterwards the list is expected to hold no entries.
        networks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)); // a tap on the top row
        networks.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(0, networks.getCount());
    }
}
