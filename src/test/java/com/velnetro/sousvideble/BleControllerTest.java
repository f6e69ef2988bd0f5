/*
 * Uses BleController outside the app, from a bare Activity. The recorder logs each callback as a
 * string and keeps each BleStatus attached to a received command. The first test expects
 * GetController to throw when no device name is given. The second installs the plug, scans,
 * connects, sends four commands, and checks the exact order of callbacks and the first decoded
 * status.
 */
package com.velnetro.sousvideble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.velnetro.sousvide.AppTest;
import com.velnetro.stubs.PlugStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * BleController used as a library, by an activity of its own, with the stand-in plug.
 */
@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {
    /**
     * Every callback, in arrival order, as the plain-text form compared at the end of the test.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<BleStatus> statuses = new ArrayList<>();
    private Activity activity;

    private final BleControllerInterface recorder = new BleControllerInterface() {
        public void OnDeviceFound(BluetoothDevice device) {
            calls.add("found " + device.getAddress());
        }

        public void OnReady() {
            calls.add("ready");
        }

        public void OnConnected() {
            calls.add("connected");
        }

        public void OnDisconnected() {
            calls.add("disconnected");
        }

        public void OnReceive(BleController.SVCommands cmd, Intent attach) {
            calls.add(cmd.toString());
            // Only replies that come with an intent hold a status, under the SvStatus key. The two
            // error commands arrive without one.
            if (attach != null) {
                statuses.add((BleStatus) attach.getSerializableExtra("SvStatus"));
            }
        }
    };

    @Before
    public void newProcess() {
        AppTest.newProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // One simulated second on the main looper lets the queued scan, connection and reply
        // callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test(expected = BleControllerException.class)
    public void getController_withoutADeviceName_throws() throws Exception {
        BleController.GetController(null, activity, activity, recorder);
    }

    @Test
    public void findConnectSendAndDecode() throws Exception {
        PlugStandIn.install();
        BleController controller = BleController.GetController("Charlie08", activity, activity, recorder);
        controller.ScanForDevices();
        controller.ConnectToDevice(PlugStandIn.ADDRESS);
        // The idle lets connected and ready arrive before the first command, which is the order
        // the expected list records.
        idle();
        controller.Send(BleController.SVCommands.SET_TEMP, 452);
        controller.Send(BleController.SVCommands.CHECK_SETTING_TEMP, 0);
        controller.Send(BleController.SVCommands.SET_TIMER_ON_TIME, 0);
        controller.Send(BleController.SVCommands.PLUG_STATUS, 0);
        idle();

        // Four sends give four replies. The first attached status is the SET_TEMP one, which
        // reports TEMP mode and the 452 just sent.
        assertEquals("[found " + PlugStandIn.ADDRESS + ", connected, ready, SET_TEMP, PLUG_STATUS, PLUG_ERROR2, PLUG_ERROR]", calls.toString());
        BleStatus setting = statuses.get(0);
        assertEquals(BleStatus.BleStatusType.SET_TEMP, setting.getStatusType());
        assertEquals(BleStatus.BleMode.TEMP, setting.getMode());
        assertEquals(452, setting.getSetTemp());
    }
}
