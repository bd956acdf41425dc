package com.TorteRel;

import android.content.DialogInterface;
import android.view.View;

import com.TorteRel.Device.Blind.BlindActivity;
import com.TorteRel.standin.Grill;

import org.junit.Before;

import java.util.function.BiConsumer;

import static com.TorteRel.GrillWifiTest.answer;
import static com.TorteRel.GrillWifiTest.turnDial;
import static com.TorteRel.Host.text;
import static org.junit.Assert.assertEquals;

/** What the grill tests share: the stand-ins in place, the kitchen, a grill of its own, and the steps both modes take. */
abstract class GrillSetUp {
    /**
     * Static across tests in one run, so names run BKP-100, BKP-101 and so on.
     */
    private static int grills;
    Grill grill;
    BlindActivity screen;

    @Before
    public void setUp() {
        ZoneContentsTest.kitchen();
        // A grill of its own per test: a screen left open by an earlier test stays subscribed to its grill's topics.
        grill = new Grill("BKP-" + (100 + grills++), ZoneContentsTest.ADDRESS);
    }

    /** Taps smoke, roast and grill in turn: each shows its preset and sets the grill's mode and preset. */
    void setEachMode() {
        // Mode numbers 1 to 3 match grill.mode; the preset shows at once and must reach the grill.
        int[] buttons = {R.id.smokeButton, R.id.roastButton, R.id.grillButton}, presets = {225, 350, 600};
        for (int mode = 1; mode <= 3; mode++) {
            screen.findViewById(buttons[mode - 1]).performClick();
            assertEquals(String.valueOf(presets[mode - 1]), text(screen, R.id.targetTemperatureTextView));
            final int chosen = mode;
            Host.waitFor(() -> grill.mode == chosen);
            assertEquals(presets[mode - 1], grill.grillSet);
        }
    }

    /** Power off asks first, then turns the grill off; until waits, as the mode gets readings, for the label Off. */
    void powerOff(BiConsumer<Integer, String> until) {
        screen.findViewById(R.id.offButton).performClick();
        // Declining leaves the grill on; the second press asks again.
        answer("Power Button Pressed", DialogInterface.BUTTON_NEGATIVE);
        screen.findViewById(R.id.offButton).performClick();
        answer("Power Button Pressed", DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> !grill.on);
        // This dialog follows only once the grill is off.
        answer("Pellet grill is in the shutdown cycle for 15 minutes", DialogInterface.BUTTON_POSITIVE);
        until.accept(R.id.offButtonLabel, "Off");
    }

    /** Turns the dial for the grill, then for each probe the half moon brings up in turn; the grill takes each. */
    void turnDialForEach(int halfMoon, String... probes) {
        // The grill's set point comes first, then each probe once its half moon names it.
        int grillPoint = turnDial(screen);
        Host.waitFor(() -> grill.grillSet == grillPoint);
        for (String probe : probes) {
            ((View) screen.findViewById(halfMoon).getParent()).performClick();
            assertEquals(probe, text(screen, R.id.chosenDectectorLabel));
            int point = turnDial(screen);
            // The probe's name picks which set point the grill must hold.
            Host.waitFor(() -> (probe.equals("Probe1") ? grill.probe1Set : grill.probe2Set) == point);
        }
    }
}
