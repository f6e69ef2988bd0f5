package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnetro.circularalarm.CircularAlarmSliderView;
import com.velnetro.sousvide.Fragments.BluetoothFragment;
import com.velnetro.sousvide.Fragments.SousVideFragment;
import com.velnetro.sousvide.Fragments.TemperatureFragment;
import com.velnetro.sousvideble.BleController;
import com.velnetro.stubs.AppCheckServer;
import com.velnetro.stubs.PlugStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts the app as the README's start does, with the app check refused and the stand-in plug in
 * reach, and gives the tests a user's hands.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected PlugStandIn plug;

    @Before
    public void startApp() throws Exception {
        AppCheckServer.start();
        newProcess();
        controller = Launcher.start();
        activity = controller.get();
        plug = Launcher.plug;
    }

    @After
    public void endApp() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Robolectric keeps static fields from test to test; a new process starts without them.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(BleController.class, "mController", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        MainActivity.controller = null;
        MainActivity.IsTime = MainActivity.IsTemp = MainActivity.IsSousVide = false;
        InitBottomBar.IsConnect = false;
        BluetoothFragment.bles.clear();
        BluetoothFragment.address.clear();
        BluetoothFragment.BleName = BluetoothFragment.BleAddress = null;
        SousVideFragment.mSetTemp = TemperatureFragment.mSetTemp = "---";
        SousVideFragment.mSetHour = SousVideFragment.mSetMin = "00";
        SousVideFragment.mSetTempPosition = SousVideFragment.mSetHourPosition = SousVideFragment.mSetMinPosition = 0;
        TemperatureFragment.mSetTempPosition = 0;
        CircularAlarmSliderView.SetTime = true;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameMain);
    }

    protected <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        idle(0);
    }

    protected void pressBack() {
        screen().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Drags a picker's wheel up by some rows (down for fewer than none) and lets go.
     */
    protected void drag(int wheel, int rows) {
        View view = view(wheel);
        float x = view.getWidth() / 2f, from = view.getHeight() / 2f, to = from - rows * view.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, to, 0));
    }

    /**
     * The set-temperature picker from the screen on show: the unit, then the wheel, then OK.
     */
    protected void setTemperature(int unit, int rows) {
        click(screen() instanceof SousVideFragment ? R.id.relativeSousVideSetTemp : R.id.relativeTempSetTemp);
        click(unit);
        drag(R.id.numberpicker_temp, rows);
        click(R.id.txtSetTempDetermine);
        idle(1700);
    }

    /**
     * The set-time picker of the sous vide screen.
     */
    protected void setTime(int hourRows, int minuteRows) {
        click(R.id.relativeSousVideSetTime);
        drag(R.id.numberpicker_timeHour, hourRows);
        drag(R.id.numberpicker_timeMin, minuteRows);
        click(R.id.txtSetTimeDetermine);
        idle(1100);
    }

    /**
     * The dialog a cooking screen shows for an error reading: its button powers off and resets.
     */
    protected void answerTheStopDialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.txtDialogStopTitle)).getText().toString());
        dialog.findViewById(R.id.txtDialogStopDetermine).performClick();
        idle(3100);
        assertFalse(plug.isOn());
        assertFalse(dialog.isShowing());
        assertNoLoadingDialogShows();
        assertFalse(MainActivity.IsSousVide || MainActivity.IsTemp);
        assertEquals("---", SousVideFragment.mSetTemp);
        assertEquals("---", TemperatureFragment.mSetTemp);
    }

    /**
     * The plug's link drops midway through a screen's steps: the Bluetooth screen takes its place,
     * and none of its steps or loading dialogs is left behind.
     */
    protected void dropTheLinkMidway() {
        plug.dropLink();
        idle(8000);
        assertTrue(screen() instanceof BluetoothFragment);
        assertNoLoadingDialogShows();
    }

    protected static void assertNoLoadingDialogShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /**
     * The Bluetooth image of the bottom bar, whichever shows.
     */
    protected void openBluetoothScreen() {
        for (View image : new View[]{InitBottomBar.imgBleOff, InitBottomBar.imgBleConnect, InitBottomBar.imgBleOn}) {
            if (image.getVisibility() == View.VISIBLE) {
                image.performClick();
            }
        }
        idle(600);
    }

    /**
     * "select device", then the plug in the list; ends on the screen the plug's state opens.
     */
    protected void pickPlug() {
        click(R.id.relativeBleSelectBle);
        idle(1100);
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rows = list.findViewById(R.id.recyclerDialogBleSelect);
        rows.getChildAt(0).performClick();
        idle(5000);
    }
}
