/*
 * Launches MainActivity after AppTest.newProcess and checks how it behaves at first start. When
 * Bluetooth is allowed, it opens the Bluetooth screen at bottom-bar position 4 with the sous-vide
 * tab locked. After an earlier refusal of coarse location, it asks for that permission again. A
 * refused Bluetooth request is asked again, and location being off leads to the settings and a
 * killed process. Unlike the screen tests, this class does not extend AppTest, so each test calls
 * newProcess itself before building the activity.
 */
package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.velnetro.sousvide.Fragments.BluetoothFragment;
import com.velnetro.sousvideble.BleController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start_bluetoothAllowed_showsTheBluetoothScreenNotConnected() throws Exception {
        AppTest.newProcess();
        MainActivity activity = Launcher.start().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameMain) instanceof BluetoothFragment);
        // The bottom bar's static position must be 4 right after launch, matching the Bluetooth
        // screen in the main frame.
        assertEquals(4, InitBottomBar.mPosition);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgBleOn).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgBleOff).getVisibility());
        ImageView sousVide = activity.findViewById(R.id.imgSousVide);
        // The sous-vide tab's icon is checked by the resource it was created from, which must be
        // the locked one while no plug is connected.
        assertEquals(R.mipmap.ic_menu1_sousvide_lock, shadowOf(sousVide.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void start_locationRefusedOnce_asksForItAgain() {
        AppTest.newProcess();
        // refused once before: Android would now show a rationale
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On start the activity must request the permission again, with coarse location first in
        // that request.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void start_bluetoothRefusedOrLocationOff() {
        AppTest.newProcess();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);
        // The first thing started for a result must be the enable-Bluetooth request, identified by
        // the controller's request code.
        ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
        assertEquals(BleController.PERMISSIONS_REQUEST_ENABLE_BT, request.requestCode);

        // refused: the controller is built again and asks again
        screen.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        request = screen.getNextStartedActivityForResult();
        assertEquals(BleController.PERMISSIONS_REQUEST_ENABLE_BT, request.requestCode);
        // The rebuilt controller is left in the static field, which must not be null.
        assertNotNull(MainActivity.controller);

        // allowed, but both location providers are off: the dialog sends the user to the settings
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // RESULT_OK is delivered only after both providers are switched off, so the check that
        // follows sees location as off and shows the dialog.
        screen.receiveResult(request.intent, Activity.RESULT_OK, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must open the location settings, kill the process and leave the main
        // frame with no fragment.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.frameMain));
    }
}
