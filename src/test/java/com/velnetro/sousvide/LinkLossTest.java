package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.velnetro.sousvide.Fragments.BluetoothFragment;
import com.velnetro.stubs.PlugStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LinkLossTest extends AppTest {

    @Test
    public void onTheBluetoothScreen_retriesThreeTimesThenTellsTheUser() {
        pickPlug();
        openBluetoothScreen();
        assertTrue(screen() instanceof BluetoothFragment);

        plug.dropLink();
        idle(10000);

        // The count is one GATT connection for the pick plus three reconnect attempts within the
        // 10 s, as recorded by the shadow of the plug's device.
        assertEquals(1 + 3, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PlugStandIn.ADDRESS)).getBluetoothGatts().size());
        assertEquals("裝置斷線，請重新連線!!", ShadowToast.getTextOfLatestToast());
        assertFalse(InitBottomBar.IsConnect);
    }

    @Test
    public void onAnotherScreen_goesBackToTheBluetoothScreen() {
        pickPlug();

        plug.dropLink();
        idle(100);

        assertTrue(screen() instanceof BluetoothFragment);
        // The address becomes an empty string, not null, and the name field is emptied to match.
        assertEquals("", BluetoothFragment.BleAddress);
        assertEquals("", text(R.id.txtBleName));
    }
}
