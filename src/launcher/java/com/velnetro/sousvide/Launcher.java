package com.velnetro.sousvide;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnetro.sousvide.API.API;
import com.velnetro.sousvide.Tools.Shared;
import com.velnetro.stubs.AppCheckServer;
import com.velnetro.stubs.PlugStandIn;
import com.velnetro.sousvideble.BleController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

import okhttp3.OkHttpClient;

/**
 * Starts the app as Android would, with Robolectric as its host, and shows its first screen:
 * `mvn test -Dtest=Launcher`. It does the host's part only: the user allows Bluetooth, location
 * is on, the app-check server and the plug are the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    public static PlugStandIn plug;

    public static ActivityController<MainActivity> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Robolectric plays a sound only when it has its media info
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.beep_short),
                new ShadowMediaPlayer.MediaInfo(150, 0));
        plug = PlugStandIn.install();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the user allows Bluetooth: the system turns it on and answers the request
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        while (request.requestCode != BleController.PERMISSIONS_REQUEST_ENABLE_BT) {
            request = shadowOf(controller.get()).getNextStartedActivityForResult();
        }
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // the Bluetooth screen has asked for the app check: wait for its answer
        OkHttpClient client = (OkHttpClient) API.retrofit.callFactory();
        while (client.dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        return controller;
    }

    @Test
    public void start_showsTheFirstScreen() throws Exception {
        AppCheckServer.start();
        MainActivity activity = start().get();
        System.out.println("app check: Status " + Shared.getStatus(activity, "Status")
                + (ShadowProcess.wasKilled(Process.myPid()) ? ", and the app has ended its process" : ""));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frameMain);
        System.out.println("frameMain shows " + (shown == null ? "nothing" : shown.getClass().getSimpleName()));
        print(activity.getWindow().getDecorView(), "  ");

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("picture of the window: target/start-screen.png");
    }

    /**
     * One line for each shown view that has an id: its id, and its text if it has one.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String name = view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + name + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
