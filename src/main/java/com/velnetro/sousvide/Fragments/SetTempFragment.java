/*
 * Lets the user pick a target temperature, sends it to the cooker over BLE and returns to the
 * screen that opened it. The "Back" argument picks that screen, both when the picker is preset
 * from that screen's static state and when navigating back. On confirm, the choice is written into
 * the static fields of both TemperatureFragment and SousVideFragment and sent through
 * MainActivity.controller. The return is then posted 600 ms later on a Handler. While registered
 * on the EventBus, a BLE disconnect sends the user to BluetoothFragment instead.
 */
package com.velnetro.sousvide.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnetro.sousvide.MainActivity;
import com.velnetro.sousvide.R;
import com.velnetro.sousvide.Tools.NumberPickerTemp;
import com.velnetro.sousvide.Tools.Shared;
import com.velnetro.sousvideble.BleController;
import com.velnetro.sousvideble.BleTempConverter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetTempFragment extends Fragment {
    private boolean IsKeyboardHidden = false;
    private View view;
    private NumberPickerTemp numberPickerTemp;
    /**
     * Created in onCreate on the main thread, so the delayed go2Back posted on it also runs on the
     * main thread.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        handler = new Handler();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_set_temp, container, false);
        numberPickerTemp = view.findViewById(R.id.numberPickerTemp);
        numberPickerTemp.setOnResultListener(new NumberPickerTemp.OnResultListener() {
            @Override
            public void onConfirm(int Temp, String TempName) {
                // Both screens' static copies are updated whatever "Back" holds, so either one
                // shows the new value when it is next created.
                TemperatureFragment.mSetTempPosition = Temp;
                SousVideFragment.mSetTempPosition = Temp;
                // The stored unit picks the conversion: a match sends C2Step of a float, and
                // anything else sends F2Step of an int.
                if (Shared.getSharedKey(getContext(), "TempUnit").equals("\u2103")) {
                    // The "---" entry has no number, so it falls back to a default, 25 here and 77
                    // in the other branch, which is stored as text too.
                    if (TempName.equals("---")) {
                        MainActivity.controller.Send(BleController.SVCommands.SET_TEMP, BleTempConverter.C2Step(25f));
                        TemperatureFragment.mSetTemp = "25";
                        SousVideFragment.mSetTemp = "25";
                    } else {
                        // Parsed as a float, so a name like "57.5" is accepted; a name that is not
                        // a number throws NumberFormatException.
                        MainActivity.controller.Send(BleController.SVCommands.SET_TEMP, BleTempConverter.C2Step(Float.parseFloat(TempName)));
                        TemperatureFragment.mSetTemp = TempName;
                        SousVideFragment.mSetTemp = TempName;
                        Log.e("TEST temp1", TempName);
                        Log.e("TEST temp2", String.valueOf(BleTempConverter.C2Step(Float.parseFloat(TempName))));
                    }
                }
                else {
                    if (TempName.equals("---")) {
                        MainActivity.controller.Send(BleController.SVCommands.SET_TEMP, BleTempConverter.F2Step(77));
                        TemperatureFragment.mSetTemp = "77";
                        SousVideFragment.mSetTemp = "77";
                    } else {
                        // This branch parses an int, so names here must be whole numbers such as
                        // "135", or parseInt throws.
                        MainActivity.controller.Send(BleController.SVCommands.SET_TEMP, BleTempConverter.F2Step(Integer.parseInt(TempName)));
                        TemperatureFragment.mSetTemp = TempName;
                        SousVideFragment.mSetTemp = TempName;
                    }
                }
                // Posting the return instead of waiting inline keeps the main thread free during
                // the 600 ms before the screen changes.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        go2Back();
                    }
                }, 600);
            }
        });
        // A value other than "Temp" or "SousVide" leaves the picker unpreset, and a missing
        // argument makes this switch throw a NullPointerException.
        switch (getArguments().getString("Back")){
            case "Temp":
                numberPickerTemp.setCurrentPosition(TemperatureFragment.mSetTempPosition, TemperatureFragment.mSetTemp);
                break;
            case "SousVide":
                numberPickerTemp.setCurrentPosition(SousVideFragment.mSetTempPosition, SousVideFragment.mSetTemp);
                break;
        }
        numberPickerTemp.setOnCancelListener(new NumberPickerTemp.OnCancelListener() {
            @Override
            public void onCancel() {
                go2Back();
            }
        });

        // The root view must be focusable and focused to receive key events, or the back-key
        // listener below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release acts and is consumed; the press and other keys return false
                // and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    //Code For Back pressed event
                    if (IsKeyboardHidden) {
                        IsKeyboardHidden = false;
                    } else {
                        go2Back();
                    }
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // A return still pending after confirm goes with the view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBleStatus(MainActivity.BleConnectedStatus status) {
        if (!status.isConnected()) {
            BluetoothFragment.BleName = "";
            BluetoothFragment.BleAddress = "";
            go2BluetoothFragment();
        }
    }

    private void Sleep600() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void go2BluetoothFragment() {
        Log.v(getClass().getName(), "go2BluetoothFragment");
        // commitAllowingStateLoss lets the replace go ahead even after the activity has saved its
        // state, as a delayed or event-driven call can; such a change is not kept if the activity
        // is restored.
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new BluetoothFragment()).commitAllowingStateLoss();
    }

    /**
     * Needs the fragment's arguments and manager, so it must run while attached; it maps "Back" to
     * the same two screens as the preset switch and does nothing for any other value.
     */
    private void go2Back() {
        switch (getArguments().getString("Back")){
            case "Temp":
                go2TemperatureFragment();
                break;
            case "SousVide":
                go2SousVideFragment();
                break;
        }
    }

    private void go2TemperatureFragment() {
        Log.v(getClass().getName(), "go2TemperatureFragment");
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new TemperatureFragment()).commitAllowingStateLoss();
    }

    private void go2SousVideFragment() {
        Log.v(getClass().getName(), "go2SousVideFragment");
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new SousVideFragment()).commitAllowingStateLoss();
    }
}
