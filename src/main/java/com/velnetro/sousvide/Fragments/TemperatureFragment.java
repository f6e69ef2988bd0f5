/*
 * Shows a sous-vide device's current and target temperature over BLE and drives heating start and
 * stop. Commands go out through MainActivity.controller, and replies come back as EventBus events
 * on the main thread. AppCMD records which query was sent last, so onEventCMDId knows whether a
 * reply holds the current or the set temperature. Each current-temperature reply redraws the
 * screen, rewires the start/stop button through SetStartClick and schedules the next poll 2000 ms
 * later. Start, stop and error recovery are chains of postDelayed steps on one Handler. State
 * shared with other screens lives in static fields such as mSetTemp, MainActivity.IsTemp and
 * SousVideFragment's settings.
 */
package com.velnetro.sousvide.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetro.circularalarm.CircularAlarmSliderView;
import com.velnetro.sousvide.InitBottomBar;
import com.velnetro.sousvide.MainActivity;
import com.velnetro.sousvide.R;
import com.velnetro.sousvide.Tools.Shared;
import com.velnetro.sousvideble.BleController;
import com.velnetro.sousvideble.BleTempConverter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemperatureFragment extends Fragment {

    private View view;
    private InitBottomBar initBottomBar;

    private RelativeLayout relativeTemperatureDisconnect;
    private RelativeLayout relativeTempSetTemp, relativeTempContent2;
    private TextView txtTempUnit1, txtTempUnit2, txtTempNowTemp, txtTempSetTemp, txtTempStart;
    private ImageView imgTempSetPen;
    private View viewTempSetDash;

    private CircularAlarmSliderView Timing2;

    private ProgressDialog progressDialog, progressDialogError;
    private Dialog dialog_Stop1, dialog_Stop2;

    //Check Back Click
    private int close = 0;
    private boolean IsFirst = true;
    /**
     * When true, the next back press only resets it to false and is not counted toward exiting.
     */
    private boolean IsKeyboardHidden = false;

    //UI of BLE
    public static String mSetTemp = "---";
    /**
     * Together with mSetTemp, this is static, so the target survives this fragment being replaced
     * by a new instance. mSetTemp holds the target as display text in the selected unit, with
     * "---" meaning none. Every path that clears it also zeroes this position and
     * SousVideFragment's copies.
     */
    public static int mSetTempPosition = 0;


    //BleController
    private Handler handler;
    /**
     * The polling step. It writes AppCMD before sending because the reply handler reads AppCMD to
     * decode the reply. It is rescheduled only from the current-temperature reply, so polling
     * continues only while replies keep arriving.
     */
    private Runnable runnable;
    /**
     * Name of the last query sent; onEventCMDId switches on it. A String switch throws
     * NullPointerException on null, so this must be set before a command-id-2 reply is handled.
     */
    private String AppCMD;


    /**
     * Registers for EventBus here and unregisters in onDestroyView. The handler and poll runnable
     * created here live as long as this fragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //EventBus
        EventBus.getDefault().register(this);

        // Default temperature unit
        if (Shared.getSharedKey(getContext(), "TempUnit").equals("none")) {
            // Seeds the unit on first run. Every reply later compares it with "℃" and treats any
            // other value as Fahrenheit.
            Shared.saveSharedKey(getContext(), "TempUnit", "℃");
        }

        //Runnable
        handler = new Handler();
        // The handler is created on the main thread in onCreate, so every delayed step it runs,
        // including this poll, runs where views may be touched.
        runnable = new Runnable() {
            @Override
            public void run() {
                AppCMD = "CHECK_CURRENT_TEMP";
                MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TEMP, 0);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_temperature, container, false);

        // The first InitBottomBar argument is 2 on the idle screen and 211 while heating. The bar
        // is rebuilt below and in SetStartClick whenever that state changes.
        initBottomBar = new InitBottomBar(2, view, getFragmentManager(), getContext());
        initBottomBar.setFragment(new TemperatureFragment());

        relativeTemperatureDisconnect = view.findViewById(R.id.relativeTemperatureDisconnect);

        relativeTempSetTemp = view.findViewById(R.id.relativeTempSetTemp);
        relativeTempContent2 = view.findViewById(R.id.relativeTempContent2);

        txtTempUnit1 = view.findViewById(R.id.txtTempUnit1);
        txtTempUnit2 = view.findViewById(R.id.txtTempUnit2);
        txtTempNowTemp = view.findViewById(R.id.txtTempNowTemp);
        txtTempSetTemp = view.findViewById(R.id.txtTempSetTemp);
        txtTempStart = view.findViewById(R.id.txtTempStart);
        imgTempSetPen = view.findViewById(R.id.imgTempSetPen);
        viewTempSetDash = view.findViewById(R.id.viewTempSetDash);

        //SetTime2
        Timing2 = view.findViewById(R.id.Timing2);
        // These are static fields, so the values are shared by every CircularAlarmSliderView; they
        // are assigned before Timing2.SetTime() is called.
        CircularAlarmSliderView.SetTime = true;
        CircularAlarmSliderView.setOnTime = 1;
        CircularAlarmSliderView.setOffTime = 0;
        Timing2.SetTime();

        relativeTempSetTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go2SetTempFragment();
            }
        });

        // This only hides the disconnect overlay; otherwise it stays as laid out until a connected
        // status event arrives.
        if (InitBottomBar.IsConnect) {
            relativeTemperatureDisconnect.setVisibility(View.GONE);
        }

        // While heating is on, the screen opens in the STOP state and first reads back the target.
        // After 600 ms it sends CHECK_SETTING_TEMP, and that reply sends CHECK_CURRENT_TEMP after
        // another 600 ms. The second reply cancels this progress dialog and starts the 2000 ms
        // poll.
        if (MainActivity.IsTemp) {
            imgTempSetPen.setVisibility(View.INVISIBLE);
            viewTempSetDash.setVisibility(View.INVISIBLE);
            initBottomBar = new InitBottomBar(211, view, getFragmentManager(), getContext());
            initBottomBar.setFragment(new TemperatureFragment());
            relativeTempContent2.setVisibility(View.VISIBLE);
            txtTempStart.setText("STOP");
            txtTempStart.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff7061));

            //ProgressDialog
            progressDialog = ProgressDialog.show(getContext(), "讀取中", "請稍後");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppCMD = "CHECK_SETTING_TEMP";
                    MainActivity.controller.Send(BleController.SVCommands.CHECK_SETTING_TEMP, 0);
                }
            }, 600);
        } else {
            imgTempSetPen.setVisibility(View.VISIBLE);
            viewTempSetDash.setVisibility(View.VISIBLE);
            initBottomBar = new InitBottomBar(2, view, getFragmentManager(), getContext());
            initBottomBar.setFragment(new TemperatureFragment());
            relativeTempContent2.setVisibility(View.GONE);
            txtTempStart.setText("START");
            txtTempStart.setTextColor(ContextCompat.getColor(getContext(), R.color.color_7fca1b));

            // Idle screen: the current-temperature query goes out at once, and its reply wires the
            // START button through SetStartClick. Until that reply arrives, the button has no
            // click listener.
            AppCMD = "CHECK_CURRENT_TEMP";
            MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TEMP, 0);
        }

        // The root view must be focusable and focused to receive key events, which is how the back
        // key reaches the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts only on key release, so each press counts once. Returning true consumes the
                // release so the default back handling does not run.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (KeyEvent.ACTION_UP == event.getAction())) {
                    if (IsKeyboardHidden == true) {
                        IsKeyboardHidden = false;
                    } else {
                        // The toast asks for one more press to exit. close counts presses for this
                        // fragment instance and is only ever incremented, so the second counted
                        // press, however much later, kills the process.
                        Toast.makeText(getContext(), "在按一次退出APP", Toast.LENGTH_SHORT).show();
                        close = close + 1;
                        if (close >= 2) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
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
        //EventBus
        EventBus.getDefault().unregister(this);

        // Drops the pending poll and the steps of the start/stop sequences, so none runs after the
        // view is gone, and closes the dialogs with it.
        handler.removeCallbacksAndMessages(null);
        // Each dialog field stays null until its dialog is first created, hence the null checks.
        for (Dialog dialog : new Dialog[]{progressDialog, progressDialogError, dialog_Stop1, dialog_Stop2}) {
            if (dialog != null)
                dialog.dismiss();
        }
        Log.e("onDestroyView", "OK");
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBleStatus(MainActivity.BleConnectedStatus mBleConnectedStatus) {
        // A connect just hides the overlay. A disconnect clears the static connection flag and the
        // remembered device name and address, then replaces this screen with BluetoothFragment.
        if(mBleConnectedStatus.isConnected()) {
            relativeTemperatureDisconnect.setVisibility(View.GONE);
        }else{
            InitBottomBar.IsConnect = false;
            BluetoothFragment.BleName = "";
            BluetoothFragment.BleAddress = "";
            go2BluetoothFragment();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCMDId(MainActivity.BleCMDId mBleCMDId) {
        Log.e("AppCMD", AppCMD);
        // Only command id 2 is handled, and its payload is read as a current or a set temperature
        // depending on AppCMD. Other ids are ignored.
        switch (mBleCMDId.getCMDId()) {
            case 2:
                switch (AppCMD) {
                    case "CHECK_CURRENT_TEMP":
                        int CurrentTemp = mBleCMDId.getBleStatus().getCurrentTemp();
                        Log.e("CurrentTemp", String.valueOf(CurrentTemp));
                        // A raw reading of 3072 opens dialog_Stop1 and 2048 opens dialog_Stop2;
                        // both clear IsTemp and remove the pending poll. The break leaves the
                        // inner switch before the next poll is scheduled, so polling stays off
                        // until the dialog's button reloads the screen.
                        if (CurrentTemp == 3072) {
                            MainActivity.IsTemp = false;
                            handler.removeCallbacks(runnable);
                            dialog_Stop1();
                            break;
                        }
                        if (CurrentTemp == 2048) {
                            MainActivity.IsTemp = false;
                            handler.removeCallbacks(runnable);
                            dialog_Stop2();
                            break;
                        }

                        // Readings from 70 to 811 inclusive are converted and shown, and anything
                        // else displays "---". The converted text drops ".0", so a value that
                        // prints as 60.0 shows as 60, while 60.5 stays as is.
                        if (Shared.getSharedKey(getContext(), "TempUnit").equals("℃")) {
                            txtTempUnit1.setText("℃");
                            txtTempUnit2.setText("℃");
                            if (CurrentTemp <= 811 && 70 <= CurrentTemp) {
                                txtTempNowTemp.setText((BleTempConverter.Step2C(CurrentTemp) + "").replace(".0", ""));
                            } else {
                                txtTempNowTemp.setText("---");
                            }
                            txtTempSetTemp.setText(mSetTemp);
                            if (!mSetTemp.equals("---")) {
                                // Reaching the target while heating ends the heating state in the
                                // app. With mSetTemp "60" and a reading that converts to 60.5,
                                // 60.5 >= 60, so IsTemp, this target and SousVideFragment's copy
                                // are cleared, and SetStartClick then draws START. mSetTemp is
                                // parsed as a number here, so whenever it is not "---" it must
                                // hold a number in the selected unit.
                                if (BleTempConverter.Step2C(CurrentTemp) >= Float.parseFloat(mSetTemp) && MainActivity.IsTemp == true) {
                                    MainActivity.IsTemp = false;
                                    mSetTemp = "---";
                                    mSetTempPosition = 0;
                                    SousVideFragment.mSetTemp = "---";
                                    SousVideFragment.mSetTempPosition = 0;
                                    txtTempSetTemp.setText(mSetTemp);
                                }
                            }
                            // Runs on every reply, so the button's look and listener always follow
                            // the latest IsTemp.
                            SetStartClick();
                        } else {
                            txtTempUnit1.setText("℉");
                            txtTempUnit2.setText("℉");
                            if (CurrentTemp <= 811 && 70 <= CurrentTemp) {
                                txtTempNowTemp.setText((BleTempConverter.Step2F(CurrentTemp) + "").replace(".0", ""));
                            } else {
                                txtTempNowTemp.setText("---");
                            }
                            txtTempSetTemp.setText(mSetTemp);
                            if (!mSetTemp.equals("---")) {
                                // Same check as the Celsius branch, but in ℉; it relies on
                                // mSetTemp also having been written in ℉.
                                if (BleTempConverter.Step2F(CurrentTemp) >= Float.parseFloat(mSetTemp) && MainActivity.IsTemp == true) {
                                    MainActivity.IsTemp = false;
                                    mSetTemp = "---";
                                    mSetTempPosition = 0;
                                    SousVideFragment.mSetTemp = "---";
                                    SousVideFragment.mSetTempPosition = 0;
                                    txtTempSetTemp.setText(mSetTemp);
                                }
                            }
                            SetStartClick();
                        }

                        // Closes the loading dialog last stored in progressDialog, whether it was
                        // opened on screen entry or by a start or stop sequence.
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        // The only place the poll is rescheduled: each current-temperature reply
                        // queues the next query 2000 ms later.
                        handler.postDelayed(runnable, 2000);
                        break;

                    case "CHECK_SETTING_TEMP":
                        // The set temperature is converted into the selected unit and stored in
                        // mSetTemp as text. The current-temperature branch later parses it back
                        // with Float.parseFloat.
                        int SetTemp = mBleCMDId.getBleStatus().getSetTemp();
                        Log.e("SetTemp", String.valueOf(SetTemp));

                        if (Shared.getSharedKey(getContext(), "TempUnit").equals("℃")) {
                            txtTempUnit1.setText("℃");
                            txtTempUnit2.setText("℃");
                            mSetTemp = (BleTempConverter.Step2C(SetTemp) + "").replace(".0", "");
                            txtTempSetTemp.setText((BleTempConverter.Step2C(SetTemp) + "").replace(".0", ""));
                        } else {
                            txtTempUnit1.setText("℉");
                            txtTempUnit2.setText("℉");
                            mSetTemp = (BleTempConverter.Step2F(SetTemp) + "").replace(".0", "");
                            txtTempSetTemp.setText((BleTempConverter.Step2F(SetTemp) + "").replace(".0", ""));
                        }

                        // Chains into the current-temperature query 600 ms later; its reply
                        // cancels the loading dialog and starts polling.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppCMD = "CHECK_CURRENT_TEMP";
                                MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TEMP, 0);
                            }
                        }, 600);
                        break;
                }
                break;
        }
    }

    /**
     * Redraws the STOP or START state from MainActivity.IsTemp and installs the matching click
     * listener in place of the previous one. It is called after every current-temperature reply.
     */
    private void SetStartClick() {
        if (MainActivity.IsTemp) {
            initBottomBar = new InitBottomBar(211, view, getFragmentManager(), getContext());
            initBottomBar.setFragment(new TemperatureFragment());
            imgTempSetPen.setVisibility(View.INVISIBLE);
            viewTempSetDash.setVisibility(View.INVISIBLE);
            relativeTempContent2.setVisibility(View.VISIBLE);
            txtTempStart.setText("STOP");
            txtTempStart.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff7061));

            // Stop heating
            txtTempStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    //ProgressDialog
                    progressDialog = ProgressDialog.show(getContext(), "讀取中", "請稍後");
                    // Stop sequence, about 5 s in total. After 1000 ms it removes the button's
                    // listener, so a second tap cannot start it again, and drops the pending poll.
                    // 1000 ms later it sends TURN_POWER_OFF. 3000 ms after that it clears the
                    // heating state and target and queries the current temperature. That reply
                    // cancels the loading dialog, restarts polling and, with IsTemp now false,
                    // wires START.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txtTempStart.setOnClickListener(null);
                            handler.removeCallbacks(runnable);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_OFF, 0);

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainActivity.IsTemp = false;
                                            mSetTemp = "---";
                                            mSetTempPosition = 0;
                                            SousVideFragment.mSetTemp = "---";
                                            SousVideFragment.mSetTempPosition = 0;
                                            txtTempSetTemp.setText(mSetTemp);

                                            relativeTempContent2.setVisibility(View.GONE);
                                            initBottomBar = new InitBottomBar(2, view, getFragmentManager(), getContext());
                                            initBottomBar.setFragment(new TemperatureFragment());
                                            AppCMD = "CHECK_CURRENT_TEMP";
                                            MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TEMP, 0);
                                        }
                                    }, 3000);

                                }
                            }, 1000);
                        }
                    }, 1000);
                }
            });
        } else {
            initBottomBar = new InitBottomBar(2, view, getFragmentManager(), getContext());
            initBottomBar.setFragment(new TemperatureFragment());
            imgTempSetPen.setVisibility(View.VISIBLE);
            viewTempSetDash.setVisibility(View.VISIBLE);
            relativeTempContent2.setVisibility(View.GONE);
            txtTempStart.setText("START");
            txtTempStart.setTextColor(ContextCompat.getColor(getContext(), R.color.color_7fca1b));

            // Start heating
            txtTempStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    // Starting needs a target, and "---" means none has been set; the toast asks
                    // for a temperature to be set first.
                    if (mSetTemp.equals("---")) {
                        Toast.makeText(getContext(), "請先設定溫度", Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog = ProgressDialog.show(getContext(), "讀取中", "請稍後");
                        // Start sequence, about 4 s. After 1000 ms it removes the button listener,
                        // drops the pending poll and sends SET_TIMER with 0. 1000 ms later it
                        // shows the heating panel, sends TURN_POWER_ON, sets IsTemp and zeroes
                        // SousVideFragment's hour and minute. 2000 ms later it queries the current
                        // temperature, whose reply closes the loading dialog, resumes polling and
                        // wires STOP.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txtTempStart.setOnClickListener(null);
                                handler.removeCallbacks(runnable);

                                //Set Timer
                                MainActivity.controller.Send(BleController.SVCommands.SET_TIMER, 0);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        relativeTempContent2.setVisibility(View.VISIBLE);
                                        initBottomBar = new InitBottomBar(211, view, getFragmentManager(), getContext());
                                        initBottomBar.setFragment(new TemperatureFragment());
                                        MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_ON, 0);
                                        MainActivity.IsTemp = true;

                                        // Reset the sous-vide timer settings
                                        SousVideFragment.mSetHour = "00";
                                        SousVideFragment.mSetMin = "00";
                                        SousVideFragment.mSetHourPosition = 0;
                                        SousVideFragment.mSetMinPosition = 0;

                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppCMD = "CHECK_CURRENT_TEMP";
                                                MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TEMP, 0);
                                            }
                                        }, 2000);
                                    }
                                }, 1000);
                            }
                        }, 1000);
                    }
                }
            });
        }
    }

    /**
     * Dialog for a raw reading of 3072, titled as a temperature detection error. It asks to check
     * that the sensor is in the pot and that the appliance's switch is on. Touches outside do not
     * close it.
     */
    private void dialog_Stop1() {
        dialog_Stop1 = new Dialog(getContext());
        dialog_Stop1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_Stop1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_Stop1.setCanceledOnTouchOutside(false);
        dialog_Stop1.setContentView(R.layout.dialog_stop);

        TextView txtDialogStopTitle = dialog_Stop1.findViewById(R.id.txtDialogStopTitle);
        TextView txtDialogStopContent = dialog_Stop1.findViewById(R.id.txtDialogStopContent);
        txtDialogStopTitle.setText("溫度偵測錯誤");
        txtDialogStopContent.setText("請檢查溫度感測器有沒有放入鍋內與檢視電器上的開關是否打開");
        final TextView txtDialogStopDetermine = dialog_Stop1.findViewById(R.id.txtDialogStopDetermine);
        txtDialogStopDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing OK removes its own listener, so a second tap cannot repeat the
                // sequence. It sends TURN_POWER_OFF, sends it again 1500 ms later, and after
                // another 1500 ms clears the target and closes both dialogs. It then reloads this
                // screen as a new TemperatureFragment, which opens in the idle state because
                // IsTemp is false.
                progressDialogError = ProgressDialog.show(getContext(), "", "");
                txtDialogStopDetermine.setOnClickListener(null);

                MainActivity.IsTemp = false;
                MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_OFF, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_OFF, 0);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSetTemp = "---";
                                mSetTempPosition = 0;
                                SousVideFragment.mSetTemp = "---";
                                SousVideFragment.mSetTempPosition = 0;
                                txtTempSetTemp.setText(mSetTemp);
                                relativeTempContent2.setVisibility(View.GONE);

                                progressDialogError.cancel();
                                dialog_Stop1.dismiss();
                                go2TemperatureFragment();
                            }
                        }, 1500);
                    }
                }, 1500);
            }
        });
        dialog_Stop1.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consumes the back key release, so the OK button is the only way to leave the
                // dialog.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (KeyEvent.ACTION_UP == keyEvent.getAction())) {
                    return true;
                }
                return false;
            }
        });
        dialog_Stop1.show();
    }

    /**
     * Same layout and flow as dialog_Stop1, for a raw reading of 2048, with text saying the set
     * temperature is lower than the current temperature.
     */
    private void dialog_Stop2() {
        dialog_Stop2 = new Dialog(getContext());
        dialog_Stop2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_Stop2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_Stop2.setCanceledOnTouchOutside(false);
        dialog_Stop2.setContentView(R.layout.dialog_stop);

        TextView txtDialogStopTitle = dialog_Stop2.findViewById(R.id.txtDialogStopTitle);
        TextView txtDialogStopContent = dialog_Stop2.findViewById(R.id.txtDialogStopContent);
        txtDialogStopTitle.setText("溫度設定錯誤");
        txtDialogStopContent.setText("設定溫度低於目前溫度");
        final TextView txtDialogStopDetermine = dialog_Stop2.findViewById(R.id.txtDialogStopDetermine);
        txtDialogStopDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same power-off and reload sequence as dialog_Stop1, about 3000 ms in total.
                progressDialogError = ProgressDialog.show(getContext(), "", "");
                txtDialogStopDetermine.setOnClickListener(null);

                MainActivity.IsTemp = false;
                MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_OFF, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_OFF, 0);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSetTemp = "---";
                                mSetTempPosition = 0;
                                SousVideFragment.mSetTemp = "---";
                                SousVideFragment.mSetTempPosition = 0;
                                txtTempSetTemp.setText(mSetTemp);
                                relativeTempContent2.setVisibility(View.GONE);

                                progressDialogError.cancel();
                                dialog_Stop2.dismiss();
                                go2TemperatureFragment();
                            }
                        }, 1500);
                    }
                }, 1500);
            }
        });
        dialog_Stop2.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (KeyEvent.ACTION_UP == keyEvent.getAction())) {
                    return true;
                }
                return false;
            }
        });
        dialog_Stop2.show();
    }

    private void go2BluetoothFragment() {
        Log.v(this.getClass().getName(), "go2BluetoothFragment");
        // commitAllowingStateLoss lets this run from a BLE event even after the activity has saved
        // its state, where commit() would throw IllegalStateException.
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new BluetoothFragment()).commitAllowingStateLoss();
    }

    private void go2SetTempFragment() {
        Log.v(this.getClass().getName(), "go2SetTempFragment");
        Bundle bundle = new Bundle();
        bundle.putString("Back", "Temp");
        SetTempFragment setTempFragment = new SetTempFragment();
        setTempFragment.setArguments(bundle);
        // Passes Back=Temp in the arguments. Plain commit() is used here; this path runs only from
        // a tap on the set-temperature area.
        getFragmentManager().beginTransaction().replace(R.id.frameMain, setTempFragment).commit();
    }

    private void go2TemperatureFragment() {
        Log.v(this.getClass().getName(), "go2TemperatureFragment");
        // Replaces this screen with a fresh instance, so onCreateView rebuilds the view from the
        // static state. commitAllowingStateLoss allows this from a delayed step.
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new TemperatureFragment()).commitAllowingStateLoss();
    }
}
