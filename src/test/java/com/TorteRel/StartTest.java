/*
 * Checks the path from app start through sign-in. An empty password is refused with a toast and
 * leads nowhere, while signing in lists the zones already stored in ZoneDB. Once signed in, a
 * later start skips the login and opens ZonesActivity directly.
 */
package com.TorteRel;

import android.widget.EditText;
import android.widget.GridView;

import com.Login.LoginActivity;
import com.torvoto.db.ZoneDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.install();
    }

    @Test
    public void emptyPasswordIsRefused() {
        // Host.next takes the activity the launcher started; with no one signed in yet, that has
        // to be LoginActivity.
        LoginActivity login = Host.next(Host.start(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUserName)).setText("ann");
        login.findViewById(R.id.bLogin).performClick();
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        assertNull(Host.follow(null));
    }

    @Test
    public void signingInShowsTheStoredZones() {
        // The zones are written before the app starts, so the zone grid loads them on its first
        // read. The test expects the grid to keep insertion order, with Garden at position 1.
        ZoneDB zoneDB = new ZoneDB(RuntimeEnvironment.getApplication());
        zoneDB.open();
        zoneDB.createZone(1, "Kitchen", "Home", 51.5, -0.1);
        zoneDB.createZone(2, "Garden", "Cottage", 52.0, 1.2);
        zoneDB.close();

        ZonesActivity zones = Host.signIn(Host.start());

        GridView grid = (GridView) zones.findViewById(R.id.zoneGrid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Garden", Host.text(grid.getAdapter().getView(1, null, grid), R.id.zoneName));

        // Signed in: the next start goes straight to the zones.
        Host.next(Host.start(), ZonesActivity.class);
    }
}
