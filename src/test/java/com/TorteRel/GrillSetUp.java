package com.TorteRel;

import com.TorteRel.Device.Blind.BlindActivity;
import com.TorteRel.standin.Grill;

import org.junit.Before;

/** The fields and set-up the grill tests share: the stand-ins in place, the kitchen and a grill of its own. */
abstract class GrillSetUp {
    private static int grills;
    Grill grill;
    BlindActivity screen;

    @Before
    public void setUp() {
        ZoneContentsTest.kitchen();
        // A grill of its own per test: a screen left open by an earlier test stays subscribed to its grill's topics.
        grill = new Grill("BKP-" + (100 + grills++), ZoneContentsTest.ADDRESS);
    }
}
