/*
 * Follows the sous-vide screen from idle through a cooking session to its end. A session can end
 * by its time running out, by Stop, by either error dialog, by the panel's off button, or while
 * another screen is open. cook picks 26 C and 2 minutes and presses Start; cooking requires the
 * static flag and the layout's running state together. Time moves only through idle, and over that
 * simulated time the water climbs from 22 C to the target.
 */
package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velnetro.sousvide.Fragments.SousVideFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SousVideTest extends AppTest {

    private void cook() {
        setTemperature(R.id.relativeSetTempC, 2); // 26 C
        setTime(0, 1); // 2 minutes
        click(R.id.linearSousVideStart);
        // Five seconds lets the start exchange with the plug finish before any test reads the
        // state.
        idle(5000);
    }

    /**
     * A session counts as running only if the flag is set, the content area and Stop are visible,
     * and Start is gone. Any one of these failing means it is not cooking.
     */
    private boolean cooking() {
        return MainActivity.IsSousVide && view(R.id.relativeContent3).getVisibility() == View.VISIBLE
                && view(R.id.linearSousVideStop).getVisibility() == View.VISIBLE
                && view(R.id.linearSousVideStart).getVisibility() == View.GONE;
    }

    @Test
    public void idleShowsTheWater_startCooksUntilTheTimeIsUp() {
        pickPlug();
        assertEquals("22", text(R.id.txtSousVideNowTemp));
        assertEquals("℃", text(R.id.txtSousVideUnit2));
        // Start with neither temperature nor time set must only show the toast, leaving the plug
        // off.
        click(R.id.linearSousVideStart);
        assertEquals("請先設定溫度與時間", ShadowToast.getTextOfLatestToast());
        assertFalse(plug.isOn());

        cook();
        assertTrue(plug.isOn());
        assertTrue(cooking());
        assertEquals("26", text(R.id.txtSousVideSetTemp));
        assertEquals("02", text(R.id.txtSousVideStopMin));

        // After 90 s the water has reached 26 C and one of the two minutes remains. After 40 s
        // more, 130 s in all, the 2-minute timer is over.
        idle(90000);
        assertEquals("26", text(R.id.txtSousVideNowTemp));
        assertEquals("01", text(R.id.txtSousVideStopMin));
        assertTrue(cooking());

        idle(40000);
        assertFalse(plug.isOn());
        assertFalse(cooking());
        // The end of a session resets the static set temperature to the dashes placeholder, and
        // the minute display to 00.
        assertEquals("---", SousVideFragment.mSetTemp);
        assertEquals("00", text(R.id.txtSousVideMin)); // the plug's 8191: no time set
    }

    @Test
    public void stop_powersOffAndResets() {
        pickPlug();
        cook();

        click(R.id.linearSousVideStop);
        idle(6000);

        assertFalse(plug.isOn());
        assertFalse(cooking());
        assertEquals("---", SousVideFragment.mSetTemp);
        assertEquals("00", text(R.id.txtSousVideMin));
    }

    @Test
    public void targetBelowTheWater_andUnpluggedSensor_stopWithTheirDialogs() {
        pickPlug();
        cook();
        idle(90000); // the water reaches 26 C
        // Lowering the target to 25 C, under the water's 26 C, must raise the setting-error
        // dialog.
        setTemperature(R.id.relativeSetTempC, 0); // 25 C
        idle(1000);
        answerTheStopDialog("溫度設定錯誤");

        // Once the sensor is unplugged, the detection-error dialog must appear within 2.1 s.
        plug.unplugSensor();
        idle(2100);
        answerTheStopDialog("溫度偵測錯誤");
    }

    @Test
    public void backFromTheTemperaturePicker_theScreenStillHearsThePlug() {
        pickPlug();
        click(R.id.relativeSousVideSetTemp);
        // Back is called on the activity directly; afterwards the screen must still update the
        // water reading from the plug's reports.
        activity.onBackPressed();
        idle(100);
        assertEquals("22", text(R.id.txtSousVideNowTemp));
    }

    @Test
    public void thePanelsOffWhileCooking_endsTheSession() throws Exception {
        pickPlug();
        cook();
        // The panel's off button ends the session from the plug's side, not through the screen's
        // Stop.
        activity.findViewById(R.id.off_button).performClick();
        idle(8000);
        assertFalse(cooking());
        assertEquals("---", text(R.id.txtSousVideSetTemp));
    }

    @Test
    public void aSessionThatEndedWhileAway_opensIdleWithoutTheLoadingDialog() {
        pickPlug();
        cook();
        openBluetoothScreen();
        // 150 s spent on the Bluetooth screen outlasts the 2-minute session, so the session ends
        // while the sous-vide screen is away.
        idle(150000);
        click(R.id.imgSousVide);
        idle(8000);
        assertFalse(cooking());
        assertNoLoadingDialogShows();
    }

    @Test
    public void aLinkLostWhileStopping_leavesNoStepOrDialogBehind() {
        pickPlug();
        cook();
        click(R.id.linearSousVideStop);
        idle(1500);
        dropTheLinkMidway();
    }

    @Test
    public void aPlugCookingBeforeAnyUnitWasChosen_showsItsTargetInCelsius() {
        pickPlug();
        // The panel starts a 40 C session on the plug before any unit was saved in the app.
        // Reconnecting then makes the screen read that running session and show it in Celsius.
        activity.findViewById(R.id.temp40time5).performClick();
        idle(100);
        openBluetoothScreen();
        pickPlug();
        assertTrue(cooking());
        assertEquals("40", text(R.id.txtSousVideSetTemp));
        assertEquals("℃", text(R.id.txtSousVideUnit2));
    }
}
