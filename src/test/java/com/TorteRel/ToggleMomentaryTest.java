/*
 * Tests the Toggle Momentary screen against a Bluetooth peripheral. A press writes two settings,
 * then sets pin B to 0 and then 1. A press whose pin command gets no answer ends with a failure
 * toast. setUp stores the zone that each test opens its device from.
 */
package com.TorteRel;

import com.TorteRel.Device.ToggleMomentaryActivity;
import com.TorteRel.standin.BlePeripheral;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToggleMomentaryTest {
    @Before
    public void setUp() {
        Host.install();
        ZoneContentsTest.zone("Hall", 48.2, 16.4);
    }

    @Test
    public void theButtonKeepsItsSettingsAndPresses() {
        // CopyOnWriteArrayList lets the peripheral append writes from another thread while the
        // test reads the list.
        List<String> written = new CopyOnWriteArrayList<>();
        BlindMultiChannelTest.store("HZN-Z1", "Toggle Momentary");
        BlePeripheral toggle = BlindMultiChannelTest.remote("HZN-Z1", written);
        ToggleMomentaryActivity screen = BlindMultiChannelTest.openFromZone(ToggleMomentaryActivity.class);
        Host.waitFor(() -> screen.bleInstrDoer != null);
        screen.findViewById(R.id.img_ToggleMomentary_button).performClick();
        Host.waitFor(() -> !screen.mIsProcessing);
        // Order matters: AFTC and BEFC are set to 3FF before pin B goes to 0 and then 1, which
        // leaves the pin at 1.
        assertEquals(Arrays.asList("AT+AFTC3FF", "AT+BEFC3FF", "AT+PIOB0", "AT+PIOB1"), written);
        assertEquals("3FF", toggle.settings.get("AFTC"));
        assertEquals("3FF", toggle.settings.get("BEFC"));
        assertEquals("1", toggle.pins.get("B"));
    }

    @Test
    public void aPressWithNoReplyInTimeSaysSo() {
        BlindMultiChannelTest.store("HZN-Z1", "Toggle Momentary");
        new BlePeripheral("HZN-Z1", BlindMultiChannelTest.ADDRESS) {
            @Override
            protected String answer(String command) {
                // Only AT+PIOB0 goes unanswered, so the settings commands succeed and only the
                // press itself times out.
                return command.equals("AT+PIOB0") ? null : super.answer(command);
            }
        }.advertise();
        ToggleMomentaryActivity screen = BlindMultiChannelTest.openFromZone(ToggleMomentaryActivity.class);
        Host.waitFor(() -> screen.bleInstrDoer != null);
        screen.findViewById(R.id.img_ToggleMomentary_button).performClick();
        Host.waitFor(() -> !screen.mIsProcessing);
        assertEquals("Failed to press the button.", ShadowToast.getTextOfLatestToast());
    }
}
