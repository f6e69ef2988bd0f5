/*
 * Sets hours and minutes with the time picker and checks both the digits on the sous-vide screen
 * and the minutes the plug reports back. That report comes from the status text, which a click on
 * the panel's status view fills in. The minute list depends on the chosen hour, so the tests probe
 * both ends of the hour range and the reset when the hour changes. The last test drops the link
 * while the activity is stopped, and expects the Bluetooth screen when the activity returns.
 */
package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velnetro.sousvide.Fragments.BluetoothFragment;
import com.velnetro.sousvide.Fragments.SousVideFragment;

import org.junit.Test;

public class SetTimeTest extends AppTest {

    /**
     * The panel's first status query asks the plug for its set time.
     */
    private String plugsSetTime() {
        // The click sends the query, and the 100 ms idle lets the plug's answer reach the text
        // view before it is read.
        TextView status = activity.findViewById(R.id.sText);
        status.performClick();
        idle(100);
        return status.getText().toString();
    }

    @Test
    public void draggedHoursAndMinutes_areSentInMinutes() {
        pickPlug();

        setTime(2, 30);

        assertTrue(screen() instanceof SousVideFragment);
        assertEquals("02", text(R.id.txtSousVideHour));
        assertEquals("30", text(R.id.txtSousVideMin));
        // 2 hours and 30 minutes go to the plug as a single count, 2 × 60 + 30 = 150 minutes.
        assertTrue(plugsSetTime().contains("setOnTime=150"));
    }

    @Test
    public void theMinuteListFollowsTheHour() {
        pickPlug();

        setTime(72, 10); // at 72 hours the only minute is 0
        assertEquals("72", text(R.id.txtSousVideHour));
        assertEquals("00", text(R.id.txtSousVideMin));
        // 72 hours with the only minute, 0, is 72 × 60 = 4320 minutes.
        assertTrue(plugsSetTime().contains("setOnTime=4320"));

        // Dragging 72 rows back reaches hour 0, whose minutes begin at 1, so one row down shows
        // 02.
        setTime(-72, 1); // at 0 hours the minutes start at 1
        assertEquals("00", text(R.id.txtSousVideHour));
        assertEquals("02", text(R.id.txtSousVideMin));
    }

    @Test
    public void aNewHourPutsTheMinuteBackToItsFirst() {
        pickPlug();
        click(R.id.relativeSousVideSetTime);
        drag(R.id.numberpicker_timeMin, 5);
        // The hour is changed after the minute has moved five rows, and that change must put the
        // minute back to 00.
        drag(R.id.numberpicker_timeHour, 2);
        click(R.id.txtSetTimeDetermine);
        idle(1100);

        assertEquals("02", text(R.id.txtSousVideHour));
        assertEquals("00", text(R.id.txtSousVideMin));
        assertEquals(0, SousVideFragment.mSetMinPosition); // where the picker opens next
    }

    @Test
    public void aLinkLostWhileTheAppIsInTheBackground() {
        pickPlug();
        click(R.id.relativeSousVideSetTime);
        // Pause and stop come before the link drops, so the loss happens with no screen in front.
        // Start and resume must then bring up the Bluetooth screen.
        controller.pause().stop();
        plug.dropLink();
        idle(100);
        controller.start().resume();
        assertTrue(screen() instanceof BluetoothFragment);
    }
}
