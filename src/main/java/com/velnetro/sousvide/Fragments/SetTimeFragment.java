/*
 * Lets the user pick a cooking duration in hours and minutes and sends it to the cooker as a timer
 * total in minutes. It stores the chosen names and positions in SousVideFragment's static fields
 * and then returns to SousVideFragment. Cancel and the back key return without sending anything.
 * While registered on the EventBus, it also moves to BluetoothFragment when the BLE link drops.
 */
package com.velnetro.sousvide.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnetro.sousvide.MainActivity;
import com.velnetro.sousvide.R;
import com.velnetro.sousvide.Tools.NumberPickerTime;
import com.velnetro.sousvideble.BleController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetTimeFragment extends Fragment {
    private boolean IsKeyboardHidden = false;
    private View view;
    private NumberPickerTime numberPickerTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_set_time, container, false);
        numberPickerTime = view.findViewById(R.id.numberPickerTime);
        numberPickerTime.setOnResultListener(new NumberPickerTime.OnResultListener() {
            @Override
            public void onConfirm(int HourPosition, String HourName, int MinPosition, String MinName) {
                // A minute name ending in "00" becomes "01" before padding, so hour "1" with
                // minute "00" sends 61, not 60.
                if (MinName.endsWith("00")) {
                    MinName = "01";
                }
                Log.e("TIME", HourName + ":" + MinName);
                // Single-digit names get a leading zero, so "5" is stored as "05".
                if (HourName.length() < 2) {
                    HourName = "0" + HourName;
                }
                if (MinName.length() < 2) {
                    MinName = "0" + MinName;
                }
                // Total minutes: hour "02" and minute "30" give 2*60+30 = 150.
                int SetTime = (Integer.parseInt(HourName) * 60) + (Integer.parseInt(MinName));

                SousVideFragment.mSetHour = HourName;
                SousVideFragment.mSetHourPosition = HourPosition;

                // A zero total, reached with hour "0" and minute "0", is raised to one minute and
                // the stored minute text follows. The stored minute position still keeps the
                // picker's value.
                if (SetTime == 0) {
                    SousVideFragment.mSetMin = "01";
                    SetTime = 1;
                } else {
                    SousVideFragment.mSetMin = MinName;
                }
                SousVideFragment.mSetMinPosition = MinPosition;

                // Sent after the static fields are set, so SousVideFragment shows the time that
                // was just sent.
                MainActivity.controller.Send(BleController.SVCommands.SET_TIMER, SetTime);

                // Blocks the calling thread for 600 ms before the screen change; an interrupt only
                // prints its stack trace, and the change still happens.
                Sleep600();
                go2SousVideFragment();
            }
        });
        numberPickerTime.setCurrentPosition(SousVideFragment.mSetHourPosition, SousVideFragment.mSetHour, SousVideFragment.mSetMinPosition, SousVideFragment.mSetMin);
        numberPickerTime.setOnCancelListener(new NumberPickerTime.OnCancelListener() {
            @Override
            public void onCancel() {
                go2SousVideFragment();
            }
        });

        // Focus on the root view routes hardware keys to the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release triggers a return and is consumed; the press and other keys
                // return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    //Code For Back pressed event
                    if (IsKeyboardHidden) {
                        IsKeyboardHidden = false;
                    } else {
                        go2SousVideFragment();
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
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBleStatus(MainActivity.BleConnectedStatus status) {
        // Any disconnect clears the remembered device name and address before replacing this
        // screen with BluetoothFragment; connected events change nothing.
        if (!status.isConnected()) {
            BluetoothFragment.BleName = "";
            BluetoothFragment.BleAddress = "";
            go2BluetoothFragment();
            return;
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
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new BluetoothFragment()).commitAllowingStateLoss();
    }

    private void go2SousVideFragment() {
        Log.v(getClass().getName(), "go2SousVideFragment");
        // Unlike go2BluetoothFragment, this uses a plain commit, which requires that the activity
        // has not yet saved its state, or the fragment manager throws IllegalStateException.
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new SousVideFragment()).commit();
    }
}
