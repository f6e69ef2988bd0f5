/*
 * Drives the temperature picker and checks three results together: the step the plug now holds as
 * its target, the unit saved under the TempUnit key, and the digits and unit the screen shows.
 * Picking the Celsius or Fahrenheit row, then a number of rows, sets the unit and the target in
 * one go. The Fahrenheit test also checks that a drag followed by Cancel leaves both the plug and
 * the screen as they were. The last two checks in that test show the unit carrying over to the
 * sous-vide screen.
 */
package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnetro.sousvide.Fragments.SousVideFragment;
import com.velnetro.sousvide.Fragments.TemperatureFragment;
import com.velnetro.sousvide.Tools.Shared;

import org.junit.Test;

public class SetTempTest extends AppTest {

    @Test
    public void draggedTemperature_isSentAndShownOnTheSousVideScreen() {
        pickPlug();

        setTemperature(R.id.relativeSetTempC, 2);

        // Two rows from the first Celsius row is 26 C; the plug's steps fall as the temperature
        // rises, 704 being 25 C in the converter tests.
        assertEquals(688, plug.target()); // 26 C
        assertEquals("℃", Shared.getSharedKey(activity, "TempUnit"));
        assertTrue(screen() instanceof SousVideFragment);
        assertEquals("26", text(R.id.txtSousVideSetTemp));
        // The row is kept in a static field, so the picker can reopen at it after this fragment is
        // gone.
        assertEquals(2, SousVideFragment.mSetTempPosition);
    }

    @Test
    public void backRightAfterOk() {
        pickPlug();
        click(R.id.imgTemp);
        click(R.id.relativeTempSetTemp);
        click(R.id.relativeSetTempC);
        click(R.id.txtSetTempDetermine);
        // OK is followed by a one-second wait, then back, and the temperature screen must still be
        // the one showing after another 0.7 s.
        idle(1000);
        pressBack();
        idle(700);
        assertTrue(screen() instanceof TemperatureFragment);
    }

    @Test
    public void fahrenheitFromTheTemperatureScreen_andCancel() {
        pickPlug();
        click(R.id.imgTemp);

        setTemperature(R.id.relativeSetTempF, 1);
        assertEquals(697, plug.target()); // 78 F is 25.6 C, the step of 25.5 C
        assertEquals("℉", Shared.getSharedKey(activity, "TempUnit"));
        assertTrue(screen() instanceof TemperatureFragment);
        assertEquals("78", text(R.id.txtTempSetTemp));
        assertEquals("℉", text(R.id.txtTempUnit1));
        assertEquals("72", text(R.id.txtTempNowTemp)); // the water, 22 C

        click(R.id.relativeTempSetTemp);
        // The drag moves five rows, but Cancel must change neither the plug's target nor the
        // static text of the set temperature.
        drag(R.id.numberpicker_temp, 5);
        click(R.id.txtSetTempCancel);
        idle(1700);
        assertTrue(screen() instanceof TemperatureFragment);
        assertEquals(697, plug.target());
        assertEquals("78", TemperatureFragment.mSetTemp);

        click(R.id.imgSousVide);
        idle(100);
        // The water reading and the unit on the sous-vide screen must follow the Fahrenheit choice
        // made on the other screen.
        assertEquals("72", text(R.id.txtSousVideNowTemp));
        assertEquals("℉", text(R.id.txtSousVideUnit2));
    }
}
