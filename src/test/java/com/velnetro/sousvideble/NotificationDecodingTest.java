/*
 * Feeds raw characteristic values straight into the controller's GATT callback, read from the
 * controller by field name. BleController's decoding therefore runs with no device or link. notify
 * packs the ints into bytes, delivers them as a characteristic change, and returns the status from
 * the last OnReceive intent. The tests cover each status type, the 8191 value for nothing set, the
 * complete flag, and the two plug errors. Each check reads received and attached straight after
 * its own notify, because later notifications overwrite them.
 */
package com.velnetro.sousvideble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.velnetro.sousvide.AppTest;
import com.velnetro.sousvideble.BleStatus.BleMode;
import com.velnetro.sousvideble.BleStatus.BleStatusType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

/**
 * The plug's notifications as BleController decodes them: PLUG_STATUS, bits 7-6 of the third
 * byte the type, bit 5 a flag, bit 4 rely-on-time, the value in the bits below.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationDecodingTest {
    private BluetoothGattCallback plugSide;
    private BleController.SVCommands received;
    private Intent attached;

    @Before
    public void controller() throws Exception {
        AppTest.newProcess();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BleController controller = BleController.GetController("Charlie08", activity, activity, new BleControllerInterface() {
            public void OnDeviceFound(BluetoothDevice bluetoothDevice) {
            }

            public void OnReady() {
            }

            public void OnConnected() {
            }

            public void OnDisconnected() {
            }

            public void OnReceive(BleController.SVCommands cmd, Intent attach) {
                received = cmd;
                attached = attach;
            }
        });
        // The callback object is taken by its field name, so renaming that field in BleController
        // breaks this setup.
        plugSide = ReflectionHelpers.getField(controller, "bluetoothGattCallback");
    }

    private BleStatus notify(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low eight bits, so values such as 0xC4 and 0xFD become negative
            // bytes.
            value[i] = (byte) bytes[i];
        }
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(new UUID(2, 0), 0, 0);
        characteristic.setValue(value);
        plugSide.onCharacteristicChanged(null, characteristic);
        // A null intent from the controller gives a null status, which is how the error commands
        // are told apart.
        return attached == null ? null : (BleStatus) attached.getSerializableExtra("SvStatus");
    }

    @Test
    public void eachStatusType() {
        // 0x31 is 0011 0001: type bits 00 are TIME_STATUS, bit 5 set reads as plug on, and bit 4
        // as rely-on-time. The low nibble 1 followed by 0x2C makes 0x12C, which is 300.
        BleStatus time = notify(0x03, 0x10, 0x31, 0x2C);
        assertEquals(BleController.SVCommands.PLUG_STATUS, received);
        assertEquals(BleStatusType.TIME_STATUS, time.getStatusType());
        assertTrue(time.isPlugOn());
        assertTrue(time.isRelyOnTime());
        assertEquals(300, time.getCurrentTime());
        // 0x01 clears bits 5 and 4, so the same 300 comes with the plug off and rely-on-time
        // false.
        BleStatus off = notify(0x03, 0x10, 0x01, 0x2C);
        assertFalse(off.isPlugOn());
        assertFalse(off.isRelyOnTime());

        // 0x62 is 0110 0010: type 01 is TEMP_STATUS and bit 5 reads as target reached. 2 followed
        // by 0x5E is 0x25E, which is 606.
        BleStatus temp = notify(0x03, 0x10, 0x62, 0x5E);
        assertEquals(BleStatusType.TEMP_STATUS, temp.getStatusType());
        assertTrue(temp.isTempReached());
        assertEquals(606, temp.getCurrentTemp());
        // 0x4C is 0100 1100; its low nibble C followed by a zero byte is 0xC00, which is 3072.
        assertEquals(3072, notify(0x03, 0x10, 0x4C, 0x00).getCurrentTemp());

        // 0xA1 is 1010 0001: type 10 is SET_TEMP, bit 5 set gives TEMP mode, and 0x1C4 is 452.
        // 0x81, with bit 5 clear, gives TNT.
        BleStatus setTemp = notify(0x03, 0x10, 0xA1, 0xC4);
        assertEquals(BleStatusType.SET_TEMP, setTemp.getStatusType());
        assertEquals(BleMode.TEMP, setTemp.getMode());
        assertEquals(452, setTemp.getSetTemp());
        assertEquals(BleMode.TNT, notify(0x03, 0x10, 0x81, 0xC4).getMode());

        // 0xE0 is 1110 0000: type 11 is SET_TIME, bit 5 gives TIME mode, and 0x05A is 90. 0xC0,
        // with bit 5 clear, gives TNT.
        BleStatus setTime = notify(0x03, 0x10, 0xE0, 0x5A);
        assertEquals(BleStatusType.SET_TIME, setTime.getStatusType());
        assertEquals(BleMode.TIME, setTime.getMode());
        assertEquals(90, setTime.getSetOnTime());
        assertEquals(BleMode.TNT, notify(0x03, 0x10, 0xC0, 0x5A).getMode());
    }

    @Test
    public void nothingSet_andTheCompleteFlags() {
        // 8191 is 0x1FFF: bits 4–0 of 0x9F and the whole fourth byte, all set. For the set types
        // the value therefore takes in bit 4 as well.
        BleStatus noTarget = notify(0x03, 0x10, 0x9F, 0xFF);
        assertEquals(8191, noTarget.getSetTemp());
        assertFalse(noTarget.isComplete());
        // With the value at 8191, isComplete follows bit 5: it is clear in 0x9F and 0xDF, and set
        // in 0xBF and 0xFF.
        BleStatus tempDone = notify(0x03, 0x10, 0xBF, 0xFF);
        assertEquals(8191, tempDone.getSetTemp());
        assertTrue(tempDone.isComplete());

        BleStatus noTimer = notify(0x03, 0x10, 0xDF, 0xFF);
        assertEquals(8191, noTimer.getSetOnTime());
        assertFalse(noTimer.isComplete());
        BleStatus timeDone = notify(0x03, 0x10, 0xFF, 0xFF);
        assertEquals(8191, timeDone.getSetOnTime());
        assertTrue(timeDone.isComplete());
    }

    @Test
    public void plugErrors_carryNoStatus() {
        // A second byte of 0x11 gives PLUG_ERROR2, and a single byte 0xFD gives PLUG_ERROR.
        // Neither carries a status.
        assertNull(notify(0x03, 0x11));
        assertEquals(BleController.SVCommands.PLUG_ERROR2, received);
        assertNull(notify(0xFD));
        assertEquals(BleController.SVCommands.PLUG_ERROR, received);
    }
}
