package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PanelTest extends AppTest {

    private String panel(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void buttonsSendTheirCommands_statusQueriesCycle_secondsCount() throws Exception {
        pickPlug();
        // the set-temperature screen sends nothing by itself
        click(R.id.relativeSousVideSetTemp);

        press(R.id.on_button);
        assertEquals("TURN_POWER_ON", panel(R.id.oText));
        assertTrue(plug.isOn());
        press(R.id.off_button);
        assertEquals("TURN_POWER_OFF", panel(R.id.oText));
        assertFalse(plug.isOn());
        press(R.id.temp40_button);
        // This value is 40 C in the plug's own units, and setting it also powers the plug on.
        assertEquals(452, plug.target()); // 40 C
        assertTrue(plug.isOn());

        // Each press of sText sends a status query. The reply's statusType follows this order over
        // six presses.
        String[] types = {"SET_TIME", "SET_TIME", "TIME_STATUS", "SET_TEMP", "TEMP_STATUS", "SET_TIME"};
        for (String type : types) {
            press(R.id.sText);
            assertTrue(panel(R.id.sText), panel(R.id.sText).contains("statusType=" + type));
        }

        // The counter is a real thread, so real time has to pass. idle(0) then runs the text
        // updates it posted to the main looper.
        Thread.sleep(6100);
        idle(0);
        assertEquals("6", panel(R.id.tText));
        assertEquals(Color.GRAY, ((TextView) activity.findViewById(R.id.oText)).getCurrentTextColor());
    }

    @Test
    public void theSecondsCounterEndsWithTheScreen() throws Exception {
        // The thread is read from the activity's private field "t". The timed join turns a thread
        // that never ends into a failed assertion instead of a hung test.
        Thread counter = ReflectionHelpers.getField(activity, "t");
        controller.pause().stop().destroy();
        counter.join(3000);
        assertFalse(counter.isAlive());
    }
}
