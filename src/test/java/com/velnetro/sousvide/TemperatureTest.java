/*
 * Tests the temperature screen, where the plug heats to a target and stops on its own once the
 * water reaches it. openTemperatureScreen connects and switches to the screen. start picks a
 * Celsius row, presses Start and waits 4.1 s for the plug to switch on. The tests cover the toast
 * for a missing target, the automatic stop, a manual Stop, both error dialogs, reopening the
 * screen with the sensor out, and a link lost while starting.
 */
package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TemperatureTest extends AppTest {

    private void openTemperatureScreen() {
        pickPlug();
        click(R.id.imgTemp);
        idle(100);
    }

    private void start(int rows) {
        setTemperature(R.id.relativeSetTempC, rows);
        click(R.id.txtTempStart);
        idle(4100);
    }

    @Test
    public void polls_startHeatsUntilTheTargetIsReached() {
        openTemperatureScreen();
        assertEquals("22", text(R.id.txtTempNowTemp));
        click(R.id.txtTempStart);
        assertEquals("請先設定溫度", ShadowToast.getTextOfLatestToast());
        assertFalse(plug.isOn());

        start(0); // 25 C
        assertTrue(plug.isOn());
        assertTrue(MainActivity.IsTemp);
        assertEquals("STOP", text(R.id.txtTempStart));
        assertEquals(View.VISIBLE, view(R.id.relativeTempContent2).getVisibility());
        assertEquals("25", text(R.id.txtTempSetTemp));

        // Within 70 s the water climbs from 22 C to the 25 C target. Reaching it clears the static
        // flag and resets the screen to START with no target.
        idle(70000);
        assertEquals("25", text(R.id.txtTempNowTemp));
        assertFalse(MainActivity.IsTemp);
        assertEquals("---", text(R.id.txtTempSetTemp));
        assertEquals("START", text(R.id.txtTempStart));
    }

    @Test
    public void stop_andTheTwoErrorDialogs() {
        openTemperatureScreen();
        start(2); // 26 C
        idle(90000);
        setTemperature(R.id.relativeSetTempC, 0); // 25 C, below the water
        idle(100);
        answerTheStopDialog("溫度設定錯誤");

        start(4); // 27 C
        // While the button reads STOP, the same button stops heating; 5.1 s covers that stop
        // exchange.
        click(R.id.txtTempStart);
        idle(5100);
        assertFalse(plug.isOn());
        assertFalse(MainActivity.IsTemp);
        assertEquals("START", text(R.id.txtTempStart));

        plug.unplugSensor();
        idle(2100);
        answerTheStopDialog("溫度偵測錯誤");
    }

    @Test
    public void reopenedWhileHeatingWithTheSensorOut_theLoadingDialogGoesWithTheStopDialog() {
        openTemperatureScreen();
        start(2);
        // The sensor is unplugged while the Bluetooth screen is showing. The fault is therefore
        // first met as the temperature screen loads, and the loading dialog must close along with
        // the stop dialog.
        openBluetoothScreen();
        plug.unplugSensor();
        click(R.id.imgTemp);
        idle(1500);
        answerTheStopDialog("溫度偵測錯誤");
    }

    @Test
    public void aLinkLostWhileStarting_leavesNoStepOrDialogBehind() {
        openTemperatureScreen();
        setTemperature(R.id.relativeSetTempC, 2);
        click(R.id.txtTempStart);
        idle(1500);
        dropTheLinkMidway();
    }
}
