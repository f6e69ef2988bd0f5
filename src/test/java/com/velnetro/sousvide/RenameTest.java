/*
 * Checks the rename box on the Bluetooth screen. A new name reaches the screen's name field, the
 * static BleName and the database row found by the plug's address, and the next device search
 * lists it. Without a chosen plug, a toast asks for one instead.
 */
package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.velnetro.sousvide.Fragments.BluetoothFragment;
import com.velnetro.sousvide.Tools.DBHelper;
import com.velnetro.stubs.PlugStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RenameTest extends AppTest {

    @Test
    public void theNewNameIsStoredAndShown_andListedOnTheNextSearch() {
        pickPlug();
        openBluetoothScreen();
        assertEquals("EZPLUG", text(R.id.txtBleName));

        click(R.id.txtBleRename);
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.editDialogBleRenameName)).setText("Kitchen");
        box.findViewById(R.id.txtDialogBleRenameDetermine).performClick();

        assertEquals("Kitchen", text(R.id.txtBleName));
        assertEquals("Kitchen", BluetoothFragment.BleName);
        // The row is looked up by the plug's address, passed as a bound argument.
        Cursor row = new DBHelper(activity, activity.getString(R.string.DB_SousVide), null, 1).getReadableDatabase()
                .rawQuery("SELECT BleName FROM " + activity.getString(R.string.DB_SousVide) + " WHERE BleAddress = ?", new String[]{PlugStandIn.ADDRESS});
        row.moveToFirst();
        assertEquals("Kitchen", row.getString(0));
        row.close();

        click(R.id.relativeBleSelectBle);
        // These 1100 ms match the wait pickPlug gives the search before the list dialog is read.
        idle(1100);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerDialogBleSelect);
        // The extra idle lets the list lay out its rows before the first one is read.
        idle(100);
        assertEquals("Kitchen", ((TextView) list.getChildAt(0).findViewById(R.id.txtItemBleSelect)).getText().toString());
    }

    @Test
    public void withNoPlugChosen_aToastAsksForOne() {
        // No plug has been picked, so BleAddress is still the null that newProcess leaves.
        click(R.id.txtBleRename);
        assertEquals("請先選擇要連線的裝置", ShadowToast.getTextOfLatestToast());
    }
}
