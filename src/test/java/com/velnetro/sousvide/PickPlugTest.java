package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.velnetro.sousvide.Fragments.BluetoothFragment;
import com.velnetro.sousvide.Fragments.SousVideFragment;
import com.velnetro.sousvide.Fragments.TemperatureFragment;
import com.velnetro.sousvide.Fragments.TimingFragment;
import com.velnetro.sousvide.Tools.DBHelper;
import com.velnetro.stubs.PlugStandIn;

import org.junit.Test;

public class PickPlugTest extends AppTest {

    /**
     * The database and its table share one name, the DB_SousVide string.
     */
    private Cursor rows() {
        return new DBHelper(activity, activity.getString(R.string.DB_SousVide), null, 1).getReadableDatabase()
                .query(activity.getString(R.string.DB_SousVide), new String[]{"BleAddress", "BleName"}, null, null, null, null, null);
    }

    @Test
    public void pick_savesThePlugConnectsAndOpensTheSousVideScreen() {
        pickPlug();

        assertEquals(PlugStandIn.ADDRESS, BluetoothFragment.BleAddress);
        assertEquals("EZPLUG", BluetoothFragment.BleName);
        assertTrue(screen() instanceof SousVideFragment);
        assertTrue(InitBottomBar.IsConnect);
        Cursor rows = rows();
        // A single pick leaves exactly one stored row.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(PlugStandIn.ADDRESS, rows.getString(0));
    }

    private void panel(int button) {
        activity.findViewById(button).performClick();
        idle(200);
    }

    @Test
    public void thePlugsModeDecidesTheScreen() {
        pickPlug();
        // A fresh plug has no cooking run, so the sous vide screen opens without IsSousVide being
        // set.
        assertFalse(MainActivity.IsSousVide);

        // Each mode is set on the plug through the panel and then the plug is picked again,
        // because the screen is chosen from the mode read at connect time.
        panel(R.id.on1_button); // a schedule: time only
        openBluetoothScreen();
        pickPlug();
        assertTrue(screen() instanceof TimingFragment);

        // The plug is powered off before each new mode so that a setting from the mode before
        // cannot carry over.
        panel(R.id.off_button);
        panel(R.id.temp40_button); // a target and no cooking time: temperature only
        openBluetoothScreen();
        pickPlug();
        assertTrue(screen() instanceof TemperatureFragment);
        assertTrue(MainActivity.IsTemp);

        panel(R.id.off_button);
        panel(R.id.temp40time5); // a target and a cooking time
        openBluetoothScreen();
        pickPlug();
        assertTrue(screen() instanceof SousVideFragment);
        assertTrue(MainActivity.IsSousVide);
        // After four picks of the same plug there is still one row, so picking again does not add
        // duplicates.
        assertEquals(1, rows().getCount());
    }
}
