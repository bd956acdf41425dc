/*
 * Opens a Wi-Fi-mode grill screen for a grill that never advertises, then checks its side panels.
 * These are the recipe list and detail page, the FAQ panel, and what the timer and settings do
 * when Bluetooth is offered but out of range. Back presses are checked to close one panel level at
 * a time.
 */
package com.TorteRel;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.TorteRel.Device.Blind.BlindActivity;
import com.TorteRel.standin.Grill;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.TorteRel.GrillWifiTest.answer;
import static com.TorteRel.Host.tap;
import static com.TorteRel.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The grill screen's panels: recipes, FAQ, and the Bluetooth-only controls offered in Wi-Fi mode. */
@RunWith(RobolectricTestRunner.class)
public class GrillScreenTest {
    /**
     * Static so names stay distinct across tests in the run; starting at 200 keeps them apart from
     * GrillSetUp's 100 series.
     */
    private static int grills;
    private BlindActivity screen;

    @Before
    public void setUp() {
        ZoneContentsTest.kitchen();
        // cloud() gives the grill a Wi-Fi presence; false makes tapTile wait for the cloud flag
        // instead of a Bluetooth connection.
        screen = GrillWifiTest.open(new Grill("BKP-" + (200 + grills++), ZoneContentsTest.ADDRESS).cloud(), R.id.wifiMode, false);
        Host.waitFor(() -> screen.waitingscreenLayout.getVisibility() == View.GONE);
    }

    @Test
    public void theRecipesListOpensARecipeAndBackReturns() {
        tap(screen, "Recipes");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recipe_recycleview);
        assertEquals(5, list.getAdapter().getItemCount());
        // The adapter knows its five items before the list has laid any out, so this waits for
        // child 1 to exist.
        Host.waitFor(() -> list.getChildCount() > 1);
        View porkButt = list.getChildAt(1);
        assertEquals("The Perfect Pork Butt", text(porkButt, R.id.recipe_title));
        assertTrue(text(porkButt, R.id.recipe_short_description).contains("Cook Time 12 HRS"));
        porkButt.performClick();
        assertTrue(screen.recipe_detail_page.isShown());
        assertEquals("The Perfect Pork Butt", text(screen, R.id.recipe_detail_title));
        assertTrue(text(screen, R.id.directions).length() > 0);
        // The first back closes only the detail page and leaves the list.
        screen.onBackPressed();
        assertFalse(screen.recipe_detail_page.isShown());
        assertTrue(list.isShown());
        screen.onBackPressed();
        assertFalse(list.isShown());
    }

    @Test
    public void aPorkRecipeAfterTheChickenShowsItsMop() {
        tap(screen, "Recipes");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recipe_recycleview);
        // Scrolling makes position 3 get bound, so its view holder can be found.
        list.scrollToPosition(3);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("The Perfect Smoked Chickens", text(screen, R.id.recipe_detail_title));
        screen.onBackPressed();
        list.scrollToPosition(1);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The maple ingredients and the line above the directions still show for a pork recipe
        // opened right after the chicken.
        assertTrue(screen.findViewById(R.id.maple_ingredients).isShown());
        assertTrue(screen.findViewById(R.id.lineAboveDirections).isShown());
    }

    @Test
    public void theFaqPanelShowsTheQuestionsAndBackClosesIt() {
        tap(screen, "FAQ");
        assertTrue(screen.contentOnFAQ.isShown());
        assertTrue(text(screen, R.id.faq_content).startsWith("Frequently asked questions"));
        screen.onBackPressed();
        assertFalse(screen.contentOnFAQ.isShown());
    }

    @Test
    public void timerAndSettingsOfferBluetoothWhichIsOutOfRange() {
        ((View) screen.findViewById(R.id.timerMessage).getParent()).performClick();
        // Declining the switch leaves the timer panel closed.
        answer("Switch to Bluetooth Mode", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.findViewById(R.id.timerRelativeLayout).isShown());
        tap(screen, "Settings");
        screen.findViewById(R.id.btn_ok).performClick();
        answer("Switch to Bluetooth Mode", DialogInterface.BUTTON_POSITIVE);
        // Accepting the switch fails, because the grill never advertised and so is not in range.
        answer("No Bluetooth Connection Available", DialogInterface.BUTTON_POSITIVE);
    }
}
