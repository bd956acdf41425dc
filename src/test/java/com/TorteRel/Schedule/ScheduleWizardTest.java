package com.TorteRel.Schedule;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.TorteRel.Host;
import com.TorteRel.R;
import com.TorteRel.standin.ScheduleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TimeZone;

import static com.TorteRel.Host.click;
import static com.TorteRel.Host.text;
import static com.TorteRel.Schedule.SchedulesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleWizardTest {
    /**
     * Captured when the test object is built, before any test changes the default, so tearDown can
     * put it back for tests that run later in the same process.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Host.install();
        ScheduleServer.start();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    static ScheduleWizardActivity wizard(SchedulesActivity schedules) {
        click(schedules, "Add schedule");
        return Host.next(schedules, ScheduleWizardActivity.class);
    }

    /** The view of the page the wizard shows. */
    static View page(ScheduleWizardActivity wizard) {
        // A condition that is already true makes waitFor run the main looper once, so pending
        // fragment and pager changes are applied before the fragments are read.
        Host.waitFor(() -> true);
        for (Fragment fragment : wizard.getSupportFragmentManager().getFragments()) {
            // A ViewPager keeps pages next to the shown one alive, so getFragments holds more than
            // one page; the shown one is the fragment whose user-visible hint is set.
            if (fragment.getUserVisibleHint()) return fragment.getView();
        }
        throw new AssertionError("no page shown");
    }

    static TimePicker timePicker(ScheduleWizardActivity wizard) {
        return (TimePicker) page(wizard).findViewById(R.id.wizard_time_picker);
    }

    static void choose(ScheduleWizardActivity wizard, String choice) {
        ListView list = (ListView) page(wizard).findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Each matching entry is clicked, with a fresh row view built for its position, so a
            // choice listed twice would be clicked twice.
            if (choice.equals(list.getItemAtPosition(i))) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
    }

    static Button next(ScheduleWizardActivity wizard) {
        // Running the looper first lets Next's text and enabled state catch up with the last
        // choice made.
        Host.waitFor(() -> true);
        return (Button) wizard.findViewById(R.id.next_button);
    }

    static void pressNext(ScheduleWizardActivity wizard) {
        assertTrue(next(wizard).isEnabled());
        next(wizard).performClick();
    }

    /** Touches tab number {@code tab} of the step strip (tabs 32dp wide, 4dp apart, centred). */
    static void tapStrip(ScheduleWizardActivity wizard, int tab, int tabs) {
        View strip = wizard.findViewById(R.id.strip);
        // Tabs sit 36 dp apart (32 dp wide plus 4 dp gap) around the strip's centre; for tab 0 of
        // 4 the offset is (0 - 1.5) * 36 = -54 dp, which on a density-2 screen is 108 px left of
        // centre. Only a down event is sent, at 2 px from the top.
        float x = strip.getWidth() / 2f + (tab - (tabs - 1) / 2f) * 36 * strip.getResources().getDisplayMetrics().density;
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 2, 0));
    }

    /** Hands the wizard's result back to the schedules screen, as the system does once it has finished. */
    static void returnTo(SchedulesActivity schedules, ScheduleWizardActivity wizard) {
        assertTrue(wizard.isFinishing());
        // The wizard's own intent stands as the request; its result code and data reach the
        // schedules screen's onActivityResult as they would after a real finish.
        shadowOf(schedules).receiveResult(wizard.getIntent(), shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
    }

    @Test
    public void blindScheduleFromTheWizardIsListedAndSentInUtc() {
        // A zone two hours ahead of UTC makes the early time chosen below fall on the day before
        // once converted.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        SchedulesActivity schedules = SchedulesTest.openFromBlindScreen();
        ScheduleWizardActivity wizard = wizard(schedules);

        timePicker(wizard).setHour(1);
        timePicker(wizard).setMinute(30);
        pressNext(wizard);
        choose(wizard, "Monday");
        pressNext(wizard);
        choose(wizard, "OPEN");
        pressNext(wizard);
        returnTo(schedules, wizard);

        View row = row(schedules, 0);
        assertEquals(" 1:30 AM", text(row, R.id.schedule_item_time));
        assertEquals("Mon", text(row, R.id.schedule_item_days));
        assertEquals("OPEN", text(row, R.id.schedule_item_operation));
        Host.waitFor(() -> ScheduleServer.schedules.size() == 1);
        // The server holds one entry, whose fields are compared as strings.
        Map<String, String> sent = ScheduleServer.schedules.values().iterator().next();
        assertEquals("1", sent.get("days")); // Monday 01:30 at UTC+2 is Sunday 23:30 UTC
        assertEquals("23:30", sent.get("time"));
        assertEquals(SchedulesTest.BLIND, sent.get("device"));
        // Opening the blind is sent as a command on channel 1 described as Up.
        assertEquals("{\"type\":\"TorteRel\",\"command\":{\"channel\":1,\"description\":\"Up\"}}", sent.get("command"));
        assertEquals("on", sent.get("state"));
    }

    @Test
    public void thermostatWizardStepsThroughItsPages() {
        SchedulesActivity schedules = (SchedulesActivity) SchedulesTest.open(SchedulesActivity.class, "TST-1", "Thermostat");
        ScheduleWizardActivity wizard = wizard(schedules);

        assertEquals(10, (int) timePicker(wizard).getHour()); // the model's time until one is set
        assertEquals(20, (int) timePicker(wizard).getMinute());
        timePicker(wizard).setHour(7);
        timePicker(wizard).setMinute(15);
        pressNext(wizard);
        assertFalse(next(wizard).isEnabled()); // the days are required
        choose(wizard, "Saturday");
        pressNext(wizard);
        assertEquals("Finish", next(wizard).getText().toString());
        assertFalse(next(wizard).isEnabled()); // so is the mode
        choose(wizard, "HEAT");
        pressNext(wizard);
        assertEquals("Finish", next(wizard).getText().toString()); // the temperature, shown at its minimum
        View picker = page(wizard).findViewById(R.id.wizard_number_picker);
        // The text field inside the NumberPicker is found through the platform's own id name
        // numberpicker_input, as the app's layout gives it no id.
        EditText number = picker.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        assertTrue(Color.luminance(number.getCurrentTextColor()) < 0.2); // readable on the light page

        // Tab 0 of the four steps is the time page, which still holds 7:15 after the later pages
        // were visited.
        tapStrip(wizard, 0, 4);
        assertEquals(7, (int) timePicker(wizard).getHour());
        assertEquals(15, (int) timePicker(wizard).getMinute());
        pressNext(wizard);
        // Prev from the days page goes back one page, to the time page at index 0.
        wizard.findViewById(R.id.prev_button).performClick();
        assertEquals(0, ((android.support.v4.view.ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem());
        // From the time page four presses pass days, mode and temperature, and the fourth is
        // Finish.
        pressNext(wizard);
        pressNext(wizard);
        pressNext(wizard);
        pressNext(wizard);
        returnTo(schedules, wizard);

        View row = row(schedules, 0);
        assertEquals(" 7:15 AM", text(row, R.id.schedule_item_time));
        assertEquals("Sat", text(row, R.id.schedule_item_days));
        // The temperature was left at the minimum the page showed, 6 degrees, and is printed after
        // the mode.
        assertEquals("HEAT 6\u00b0", text(row, R.id.schedule_item_operation));
        assertTrue(ScheduleServer.schedules.isEmpty()); // a thermostat's schedules stay on the phone
    }

    @Test
    public void thermostatOffScheduleHasNoTemperature() {
        SchedulesActivity schedules = (SchedulesActivity) SchedulesTest.open(SchedulesActivity.class, "TST-1", "Thermostat");
        ScheduleWizardActivity wizard = wizard(schedules);

        // The time page is left at its default, as only the days and mode matter here.
        pressNext(wizard);
        choose(wizard, "Sunday");
        pressNext(wizard);
        choose(wizard, "OFF");
        pressNext(wizard);
        returnTo(schedules, wizard);

        // Three presses finish the wizard here against five with HEAT, so choosing OFF leaves out
        // the temperature page and the row shows the mode alone.
        assertEquals("OFF", text(row(schedules, 0), R.id.schedule_item_operation));
    }

    @Test
    public void finishStaysOffWhileARequiredPageIsEmpty() {
        SchedulesActivity schedules = SchedulesTest.openFromBlindScreen();
        ScheduleWizardActivity wizard = wizard(schedules);

        pressNext(wizard);
        choose(wizard, "Monday");
        pressNext(wizard);

        // The operation page was left without a choice, so Finish shows but stays disabled.
        assertEquals("Finish", next(wizard).getText().toString());
        assertFalse(next(wizard).isEnabled());
        // Back finishes the wizard without a schedule; its result is still delivered, and the list
        // stays empty.
        wizard.onBackPressed();
        returnTo(schedules, wizard);
        assertEquals(0, ((ListView) schedules.findViewById(R.id.timer_schedule)).getAdapter().getCount());
    }
}
