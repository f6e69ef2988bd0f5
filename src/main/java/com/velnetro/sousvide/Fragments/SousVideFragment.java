/*
 * Shows a sous vide cooker's live state over BLE and lets the user start or stop a cook. Each
 * request goes out through MainActivity.controller.Send, and AppCMD records which request was last
 * sent, so onEventCMDId can decode the EventBus reply. While idle, the fragment asks for the
 * current temperature again 2000 ms after each reply. While cooking, each reply triggers the next
 * request in a fixed round: set temperature, current temperature, current timer, set timer.
 * SetStartClick switches between the idle and cooking layouts after each normal temperature reply,
 * and the start and stop buttons run timed command sequences on handler2, while settings live in
 * static fields so they carry over to the fresh instances that replace this screen.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Instances are replaced rather than reused: the stop and error sequences commit a new
 * SousVideFragment, whose onCreateView rebuilds the layout from MainActivity.IsSousVide and the
 * static settings below.
 */
public class SousVideFragment extends Fragment{
    private View view;
    private RelativeLayout relativeSousVideDisconnect, relativeSousVideSetTemp, relativeSousVideSetTime, relativeContent3;
    private TextView txtSousVideNowTemp, txtSousVideSetTemp, txtSousVideUnit1, txtSousVideHour , txtSousVideMin, txtSousVideUnit2, txtSousVideStopHour, txtSousVideStopMin;
    private LinearLayout linearSousVideStart, linearSousVideStop;
    /**
     * progressDialog covers the first cooking-mode read round, progressDialogStart and
     * progressDialogStop cover the start and stop sequences, and progressDialogError covers the
     * power-off steps behind the two error dialogs; onDestroyView dismisses each one that exists.
     */
    private ProgressDialog progressDialogStart, progressDialogStop, progressDialog, progressDialogError;
    private ImageView imgPen1, imgPen2;
    private View viewDash1, viewDash2;
    private InitBottomBar initBottomBar;
    private Dialog dialog_Stop1, dialog_Stop2;

    /**
     * Target temperature and timer as display text, shared by every instance and kept across
     * screen changes; "---" and "00" mean unset. mSetTemp is also parsed as a float and compared
     * with converted readings, so any value other than "---" must be numeric.
     */
    public static String mSetTemp = "---", mSetHour = "00", mSetMin = "00";
    /**
     * The code shown only writes these to 0, when a cook ends at a zero timer, is stopped, or is
     * closed through an error dialog.
     */
    public static int mSetTempPosition = 0, mSetHourPosition = 0, mSetMinPosition = 0;

    /**
     * CurrentTime holds the last timer reply and is read by the following CHECK_SETTING_TIME
     * reply, so those two requests must stay in that order. The start button and the
     * CHECK_SETTING_TIME case use locals named SetTime that are separate from this field. close
     * counts back presses.
     */
    private int CurrentTime=0, SetTime = 5, close = 0;
    /**
     * A reply with CMDId 2 is decoded according to this value, so it is set before each Send. With
     * a single variable, a second request sent before the first reply arrives would make that
     * reply be read as the second kind.
     */
    private String AppCMD;
    private boolean IsKeyboardHidden = false;

    /**
     * handler carries the polling round and the error-dialog delays, and handler2 carries the
     * start and stop sequences. Those sequences set handler to null while they run, and each reply
     * case that sends or schedules the next request first checks handler != null, so polling halts
     * until a new Handler is made.
     */
    private Handler handler, handler2;
    /**
     * The one repeating idle poll; keeping a single instance lets
     * handler.removeCallbacks(runnable) cancel it when an error reading arrives.
     */
    private Runnable runnable;

    /**
     * Each slider update sets CircularAlarmSliderView's static SetTime, setOnTime and setOffTime
     * fields and then calls Timing3.SetTime(); this order is kept throughout.
     */
    private CircularAlarmSliderView Timing3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both handlers are created in onCreate on the main thread, so every posted step runs
        // there and may update views directly.
        handler = new Handler();
        handler2 = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // AppCMD is set before Send so that the reply is decoded as a current-temperature
                // reading.
                AppCMD = "CHECK_CURRENT_TEMP";
                MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TEMP, 0);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sousvide, container, false);
        // Replies and connection events are delivered on the main thread, so the subscribers below
        // update views directly. The registration is removed in onDestroyView, so it is made with
        // each view, also when the back stack brings this screen back.
        EventBus.getDefault().register(this);

        relativeSousVideDisconnect = view.findViewById(R.id.relativeSousVideDisconnect);
        relativeSousVideSetTemp = view.findViewById(R.id.relativeSousVideSetTemp);
        relativeSousVideSetTime = view.findViewById(R.id.relativeSousVideSetTime);
        relativeContent3 = view.findViewById(R.id.relativeContent3);
        txtSousVideNowTemp = view.findViewById(R.id.txtSousVideNowTemp);
        txtSousVideSetTemp = view.findViewById(R.id.txtSousVideSetTemp);
        txtSousVideUnit1 = view.findViewById(R.id.txtSousVideUnit1);
        txtSousVideUnit2 = view.findViewById(R.id.txtSousVideUnit2);
        txtSousVideHour = view.findViewById(R.id.txtSousVideHour);
        txtSousVideMin = view.findViewById(R.id.txtSousVideMin);
        txtSousVideStopHour = view.findViewById(R.id.txtSousVideStopHour);
        txtSousVideStopMin = view.findViewById(R.id.txtSousVideStopMin);
        linearSousVideStart = view.findViewById(R.id.linearSousVideStart);
        linearSousVideStop = view.findViewById(R.id.linearSousVideStop);
        imgPen1 = view.findViewById(R.id.imgPen1);
        imgPen2 = view.findViewById(R.id.imgPen2);
        viewDash1 = view.findViewById(R.id.viewDash1);
        viewDash2 = view.findViewById(R.id.viewDash2);
        Timing3 = view.findViewById(R.id.Timing3);

        // The slider starts at setOnTime 1 and setOffTime 0, the same values used when the timer
        // equals its setting or reaches zero, until a CHECK_SETTING_TIME reply moves it.
        CircularAlarmSliderView.SetTime = true;
        CircularAlarmSliderView.setOnTime = 1;
        CircularAlarmSliderView.setOffTime = 0;
        Timing3.SetTime();


        relativeSousVideSetTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go2SetTempFragment();
            }
        });

        relativeSousVideSetTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go2SetTimeFragment();
            }
        });

        // Only the connected case changes the banner; otherwise it keeps the layout's visibility,
        // and a disconnect event later switches to BluetoothFragment.
        if (InitBottomBar.IsConnect)
            relativeSousVideDisconnect.setVisibility(View.GONE);
        // Shows the stored timer setting, so values chosen before this instance was created stay
        // visible.
        txtSousVideHour.setText(mSetHour);
        txtSousVideMin.setText(mSetMin);


        // 判斷燉菜鍋狀態
        Log.e("IsSousVide", String.valueOf(MainActivity.IsSousVide));
        // The idle path sends one CHECK_CURRENT_TEMP now, and its reply starts the 2000 ms
        // polling. The cooking path starts the fuller round with CHECK_SETTING_TEMP instead.
        if (!MainActivity.IsSousVide) {
            // Bottom-bar code 1 goes with the idle layout and 111 with the cooking layout, the
            // same pairing used in SetStartClick and in the start, stop and error sequences.
            initBottomBar = new InitBottomBar(1, view, getFragmentManager(), getContext());
            initBottomBar.setFragment(new SousVideFragment());

            relativeContent3.setVisibility(View.GONE);
            imgPen1.setVisibility(View.VISIBLE);
            imgPen2.setVisibility(View.VISIBLE);
            viewDash1.setVisibility(View.VISIBLE);
            viewDash2.setVisibility(View.VISIBLE);
            linearSousVideStart.setVisibility(View.VISIBLE);
            linearSousVideStop.setVisibility(View.GONE);

            AppCMD = "CHECK_CURRENT_TEMP";
            MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TEMP, 0);

        } else {
            initBottomBar = new InitBottomBar(111, view, getFragmentManager(), getContext());
            initBottomBar.setFragment(new SousVideFragment());

            relativeContent3.setVisibility(View.VISIBLE);
            imgPen1.setVisibility(View.GONE);
            imgPen2.setVisibility(View.GONE);
            viewDash1.setVisibility(View.GONE);
            viewDash2.setVisibility(View.GONE);
            linearSousVideStart.setVisibility(View.GONE);
            linearSousVideStart.setVisibility(View.GONE);
            linearSousVideStop.setVisibility(View.VISIBLE);


            // 讀取設定溫度
            progressDialog = ProgressDialog.show(getContext(), "讀取中", "請稍後");
            // The first request is delayed 600 ms. progressDialog stays open until the
            // CHECK_SETTING_TIME reply cancels it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppCMD = "CHECK_SETTING_TEMP";
                    MainActivity.controller.Send(BleController.SVCommands.CHECK_SETTING_TEMP, 0);
                }
            }, 600);
        }


        // The root view takes focus so that its key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of BACK is handled and consumed; the key-down and other keys
                // return false.
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    // 鍵盤彈出時，只關閉鍵盤，不退出APP
                    if (IsKeyboardHidden)
                        IsKeyboardHidden = false;
                    else {
                        Toast.makeText(getContext(), "在按一次退出APP", Toast.LENGTH_SHORT).show();
                        close += 1;
                        // close is only ever incremented, so any second back press after the first
                        // ends the process. For example, the first press shows the toast and sets
                        // close to 1; the second press shows it again, reaches 2 and kills the
                        // process.
                        if (close >= 2)
                            android.os.Process.killProcess(android.os.Process.myPid());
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
        // Pending polls and sequence steps, and the dialogs, go with the view.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // Clearing handler2 cancels any start or stop sequence still in progress, so its remaining
        // steps, including the power command, do not run once the view is gone. handler is checked
        // for null above because those sequences null it while they run.
        handler2.removeCallbacksAndMessages(null);
        for (Dialog dialog : new Dialog[]{progressDialog, progressDialogStart, progressDialogStop, progressDialogError, dialog_Stop1, dialog_Stop2}) {
            if (dialog != null)
                dialog.dismiss();
        }
        super.onDestroyView();
    }



    //Connected藍芽狀態
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBleStatus(MainActivity.BleConnectedStatus event) {
        // On connect only the banner is hidden. On disconnect, the shared connection flag, cooking
        // flag and stored device name and address are all cleared before switching screens, so the
        // next screen starts idle and unconnected.
        if ((event.isConnected()) == true) {
            relativeSousVideDisconnect.setVisibility(View.GONE);
        } else {
            InitBottomBar.IsConnect = false;
            MainActivity.IsSousVide = false;
            BluetoothFragment.BleName = "";
            BluetoothFragment.BleAddress = "";
            go2BluetoothFragment();
        }
    }



    //BLE傳過來的資料
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCMDId(MainActivity.BleCMDId event) {
        // Only CMDId 2 is handled, and other replies are ignored. Within it, AppCMD selects the
        // decoding, and each case except the two error readings sends or schedules the next
        // request, which keeps the chain going.
        switch (event.getCMDId()) {
            case 2:
                Log.e("AppCMD", AppCMD);
                switch (AppCMD){
                    case "CHECK_CURRENT_TEMP":
                        int CurrentTemp = event.getBleStatus().getCurrentTemp(); //目前Temp
                        Log.e("CurrentTemp", String.valueOf(CurrentTemp));

                        // A reading of exactly 3072 or 2048 clears the cooking flag, cancels the
                        // idle poll and opens the matching error dialog. Polling does not restart
                        // until that dialog's button reloads the screen.
                        if (CurrentTemp == 3072) {
                            MainActivity.IsSousVide = false;
                            handler.removeCallbacks(runnable);
                            dialog_Stop1();
                        } else if(CurrentTemp == 2048){
                            MainActivity.IsSousVide = false;
                            handler.removeCallbacks(runnable);
                            dialog_Stop2();
                        } else {
                            // The Fahrenheit and Celsius branches below are identical except for
                            // the converter and unit symbol, so a change to one must be copied to
                            // the other.
                            if (!Shared.getSharedKey(getContext(), "TempUnit").equals("℃") && !Shared.getSharedKey(getContext(), "TempUnit").equals("none")){
                                txtSousVideUnit1.setText("℉");
                                txtSousVideUnit2.setText("℉");
                                // SetStartClick runs on every normal temperature reply, so the
                                // layout, bottom bar and button listeners follow IsSousVide within
                                // one poll. It also closes progressDialogStart, which ends the
                                // start sequence's wait.
                                SetStartClick();


                                // In cooking mode the round goes on at once with
                                // CHECK_CURRENT_TIME instead of a timed poll.
                                if (MainActivity.IsSousVide) {
                                    txtSousVideSetTemp.setText(mSetTemp); //目前設定
                                    // While cooking, the shown current temperature never exceeds
                                    // the target: once the converted reading reaches mSetTemp,
                                    // mSetTemp itself is shown. mSetTemp is only parsed when it
                                    // holds a number, not "---".
                                    if (!mSetTemp.equals("---") && BleTempConverter.Step2F(CurrentTemp) >= Float.parseFloat(mSetTemp)) {
                                        txtSousVideNowTemp.setText(mSetTemp);
                                    } else {
                                        // Only readings from 70 to 811 inclusive are converted;
                                        // anything else shows "---". The replace drops ".0" from
                                        // the text, so a converted 140.0 shows as "140".
                                        if (CurrentTemp <= 811 && 70 <= CurrentTemp) {
                                            txtSousVideNowTemp.setText(("" + BleTempConverter.Step2F(CurrentTemp)).replace(".0", ""));
                                        } else {
                                            txtSousVideNowTemp.setText("---");//目前Temp
                                        }
                                    }
                                    if (handler != null) {
                                        AppCMD = "CHECK_CURRENT_TIME";
                                        MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TIME, 0);
                                    }
                                } else {
                                    if (CurrentTemp <= 811 && 70 <= CurrentTemp) {
                                        txtSousVideNowTemp.setText(("" + BleTempConverter.Step2F(CurrentTemp)).replace(".0", ""));
                                    } else {
                                        txtSousVideNowTemp.setText("---");//目前Temp
                                    }
                                    txtSousVideSetTemp.setText(mSetTemp); //目前設定
                                    // The next poll is posted 2000 ms after this reply arrives, so
                                    // the interval runs from reply to request rather than on a
                                    // fixed clock.
                                    if (handler != null)
                                        handler.postDelayed(runnable, 2000);
                                }
                            } else {
                                txtSousVideUnit1.setText("℃");
                                txtSousVideUnit2.setText("℃");
                                SetStartClick();

                                if (MainActivity.IsSousVide) {
                                    txtSousVideSetTemp.setText(mSetTemp); //目前設定
                                    if (!mSetTemp.equals("---") && BleTempConverter.Step2C(CurrentTemp) >= Float.parseFloat(mSetTemp)) {
                                        txtSousVideNowTemp.setText(mSetTemp);
                                    } else {
                                        if (CurrentTemp <= 811 && 70 <= CurrentTemp) {
                                            txtSousVideNowTemp.setText(("" + BleTempConverter.Step2C(CurrentTemp)).replace(".0", ""));
                                        } else {
                                            txtSousVideNowTemp.setText("---");//目前Temp
                                        }
                                    }

                                    if (handler != null) {
                                        AppCMD = "CHECK_CURRENT_TIME";
                                        MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TIME, 0);
                                    }
                                } else {
                                    if (CurrentTemp <= 811 && 70 <= CurrentTemp) {
                                        txtSousVideNowTemp.setText(("" + BleTempConverter.Step2C(CurrentTemp)).replace(".0", ""));
                                    } else {
                                        txtSousVideNowTemp.setText("---");//目前Temp
                                    }
                                    txtSousVideSetTemp.setText(mSetTemp); //目前設定

                                    // 每兩秒詢問一次目前溫度
                                    if (handler != null)
                                        handler.postDelayed(runnable, 2000);
                                }
                            }
                        }
                        break;


                    case "CHECK_SETTING_TEMP":
                        // The target is rebuilt from the device on every cooking round, which
                        // overwrites the locally stored mSetTemp.
                        int SetTemp = event.getBleStatus().getSetTemp(); //設定Temp
                        Log.e("SetTemp", "" + SetTemp);
                        // A reply of 8191 is stored as "---". That value blocks Start and skips
                        // the numeric comparison with readings.
                        if (SetTemp == 8191)
                            mSetTemp = "---";
                        else {
                            // "℃" and "none" convert to Celsius, as the temperature replies show
                            // them; every other stored unit converts to Fahrenheit.
                            if (Shared.getSharedKey(getContext(), "TempUnit").equals("℃") || Shared.getSharedKey(getContext(), "TempUnit").equals("none")) {
                                mSetTemp = ("" + BleTempConverter.Step2C(SetTemp)).replace(".0", "");
                                Log.e("SetTemp", mSetTemp  + "℃");
                            } else {
                                mSetTemp = ("" + BleTempConverter.Step2F(SetTemp)).replace(".0", "");
                                Log.e("SetTemp", mSetTemp  + "℉");
                            }
                        }
                        // CHECK_CURRENT_TEMP is sent at once, so its reply shows the freshly read
                        // target beside the reading.
                        if (handler != null) { //詢問目前溫度
                            AppCMD = "CHECK_CURRENT_TEMP";
                            MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TEMP, 0);
                        }
                        break;


                    case "CHECK_CURRENT_TIME":
                        // Kept in the field because the following CHECK_SETTING_TIME reply
                        // compares it with the setting.
                        CurrentTime = event.getBleStatus().getCurrentTime();  //現在計時器
                        Log.e("CurrentTime", String.valueOf(event.getBleStatus().getCurrentTime()));
                        String mStopHour, mStopMin;


                        // Minutes are split into two-digit hours and minutes: 125 gives "02" and
                        // "05", and 45 gives "00" and "45". Values of 6000 or more give
                        // three-digit hours, e.g. 6000 gives "100".
                        if (CurrentTime >= 60) {
                            if (CurrentTime/60 < 10)
                                mStopHour = "0" + CurrentTime/60;
                            else
                                mStopHour = "" + CurrentTime/60;
                            if (CurrentTime%60 < 10)
                                mStopMin = "0" + CurrentTime%60;
                            else
                                mStopMin = "" + CurrentTime%60;
                        } else {
                            mStopHour = "00";
                            if (CurrentTime < 10)
                                mStopMin = "0" + CurrentTime;
                            else
                                mStopMin = "" + CurrentTime;
                        }

                        txtSousVideStopHour.setText(mStopHour);
                        txtSousVideStopMin.setText(mStopMin);

                        // Waits 1500 ms before asking for the set timer.
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppCMD = "CHECK_SETTING_TIME";
                                    MainActivity.controller.Send(BleController.SVCommands.CHECK_SETTING_TIME, 0);
                                }
                            }, 1500);
                        }
                        break;



                    case "CHECK_SETTING_TIME":
                        int SetTime = event.getBleStatus().getSetOnTime();  //設定計時器
                        Log.e("SetTime", String.valueOf(SetTime));


                        // A reply of 8191 shows as 00:00; other values use the same split as the
                        // timer, e.g. 150 gives "02" and "30".
                        if (SetTime == 8191) {
                            mSetHour = "00";
                            mSetMin = "00";
                        } else {
                            if (SetTime >= 60) {
                                if (SetTime/60 < 10)
                                    mSetHour = "0" + SetTime/60;
                                else
                                    mSetHour = "" + SetTime/60;
                                if (SetTime%60 < 10)
                                    mSetMin = "0" + SetTime%60;
                                else
                                    mSetMin = "" + SetTime%60;
                            } else {
                                mSetHour = "00";
                                if (SetTime < 10)
                                    mSetMin = "0" + SetTime;
                                else
                                    mSetMin = "" + SetTime;
                            }
                        }


                        txtSousVideHour.setText(mSetHour);
                        txtSousVideMin.setText(mSetMin);
                        Log.e("SetTime", mSetHour + ":" + mSetMin);



                        int SetOnTime;
                        // The slider position comes from the ratio of timer to setting. Equal
                        // values put setOnTime at 1. When the setting is larger, e.g. CurrentTime
                        // 30 and SetTime 120, 30/120 × 1440 = 360, rounded up, and setOnTime
                        // becomes 1440 − 360 = 1080. When the timer exceeds the setting, the
                        // slider is left unchanged.
                        if (SetTime == CurrentTime) {
                            SetOnTime = 1;
                            CircularAlarmSliderView.SetTime = true;
                            CircularAlarmSliderView.setOnTime = SetOnTime;
                            CircularAlarmSliderView.setOffTime = 0;
                            Timing3.SetTime();
                        }
                        if (SetTime > CurrentTime) {
                            Log.e("SetOnTime", String.valueOf(1440 - (int) Math.ceil(((float) CurrentTime / SetTime) * 1440)));
                            SetOnTime = 1440 - (int) Math.ceil(((float) CurrentTime / SetTime) * 1440);
                            CircularAlarmSliderView.SetTime = true;
                            CircularAlarmSliderView.setOnTime = SetOnTime;
                            CircularAlarmSliderView.setOffTime = 0;
                            Timing3.SetTime();
                        }



                        // A zero timer ends cooking on the app side: the flag is cleared and the
                        // static settings and TemperatureFragment's copy are reset. 2000 ms later
                        // CHECK_CURRENT_TEMP goes out, and its reply runs SetStartClick with the
                        // flag false, which switches to the idle layout.
                        if (CurrentTime == 0) {
                            MainActivity.IsSousVide = false;
                            if (progressDialog != null)
                                progressDialog.cancel();

                            SetOnTime = 1;
                            CircularAlarmSliderView.SetTime = true;
                            CircularAlarmSliderView.setOnTime = SetOnTime;
                            CircularAlarmSliderView.setOffTime = 0;
                            Timing3.SetTime();

                            mSetTemp = "---";
                            mSetTempPosition = 0;
                            TemperatureFragment.mSetTemp =  "---";
                            TemperatureFragment.mSetTempPosition = 0;
                            mSetHour = "00";
                            mSetMin = "00";
                            mSetHourPosition = 0;
                            mSetMinPosition = 0;

                            if (handler != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppCMD = "CHECK_CURRENT_TEMP";
                                        MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TEMP, 0);
                                    }
                                }, 2000);
                            }

                        } else {
                            // The loading dialog opened in onCreateView closes here or when the
                            // timer is zero, so it stays up through the first full round of
                            // replies.
                            if (progressDialog != null)
                                progressDialog.cancel();
                            // 每兩秒詢問一次目前設定溫度
                            if (handler != null) {
                                // Otherwise the round restarts with CHECK_SETTING_TEMP after 2000
                                // ms, so one cooking round takes the four reply times plus 1500 ms
                                // plus 2000 ms.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppCMD = "CHECK_SETTING_TEMP";
                                        MainActivity.controller.Send(BleController.SVCommands.CHECK_SETTING_TEMP, 0);
                                    }
                                }, 2000);
                            }
                        }
                        break;
                }

                break;
        }
    }




    /**
     * Rebuilds the layout and button listeners from IsSousVide on each call. In cooking mode only
     * Stop responds, and in idle mode only Start responds.
     */
    private void SetStartClick() {
        if (progressDialogStart!=null)
            progressDialogStart.cancel();

        Log.e("IsSousVide", String.valueOf(MainActivity.IsSousVide));
        if (MainActivity.IsSousVide) {
            initBottomBar = new InitBottomBar(111, view, getFragmentManager(),getContext());
            initBottomBar.setFragment(new SousVideFragment());


            relativeContent3.setVisibility(View.VISIBLE);
            imgPen1.setVisibility(View.GONE);
            imgPen2.setVisibility(View.GONE);
            viewDash1.setVisibility(View.GONE);
            viewDash2.setVisibility(View.GONE);
            linearSousVideStart.setVisibility(View.GONE);
            linearSousVideStop.setVisibility(View.VISIBLE);

            // Start's listener is cleared and Stop's is set on every call, so only one button is
            // active at a time.
            linearSousVideStart.setOnClickListener(null);

            linearSousVideStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("START", "↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓");
                    // Stop removes its own listener at once, so a second tap cannot queue an
                    // overlapping sequence. A new listener comes only from the next SetStartClick
                    // call or a fresh instance.
                    linearSousVideStop.setOnClickListener(null);

                    // The stop sequence runs in three steps. After 1000 ms, handler is nulled.
                    // After 2000 ms more, TURN_POWER_OFF is sent. After 2500 ms more, the idle
                    // layout and reset settings are applied and the screen is replaced, about 5500
                    // ms in total.
                    progressDialogStop = ProgressDialog.show(getContext(), "讀取中", "請稍後");

                    // 關閉Handler
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A request posted earlier on the old handler may still go out, but
                            // its reply finds handler null and schedules nothing further.
                            handler = null;

                            // 藍芽控制燉菜鍋計時器停止及關閉
                            handler2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_OFF, 0);

                                    handler2.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainActivity.IsSousVide = false;

                                            relativeContent3.setVisibility(View.GONE);
                                            imgPen1.setVisibility(View.VISIBLE);
                                            imgPen2.setVisibility(View.VISIBLE);
                                            viewDash1.setVisibility(View.VISIBLE);
                                            viewDash2.setVisibility(View.VISIBLE);
                                            linearSousVideStart.setVisibility(View.VISIBLE);
                                            linearSousVideStop.setVisibility(View.GONE);

                                            mSetHour = "00";
                                            mSetMin = "00";
                                            txtSousVideHour.setText(mSetHour);
                                            txtSousVideMin.setText(mSetMin);

                                            SetTime = 0;
                                            mSetTemp = "---";
                                            mSetTempPosition = 0;
                                            TemperatureFragment.mSetTemp =  "---";
                                            TemperatureFragment.mSetTempPosition = 0;
                                            mSetHourPosition = 0;
                                            mSetMinPosition = 0;

                                            // A new Handler replaces the nulled one before the
                                            // screen is replaced, and onDestroyView then clears
                                            // it.
                                            handler = new Handler();
                                            initBottomBar = new InitBottomBar(1, getView(), getFragmentManager(), getContext());
                                            initBottomBar.setFragment(new SousVideFragment());


                                            // The new instance reads IsSousVide false and the
                                            // reset statics in onCreateView, so it opens on the
                                            // idle layout.
                                            go2SousVideFragment();
                                            Log.e("END", "↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑");
                                            progressDialogStop.cancel();
                                        }
                                    },2500);
                                }
                            },2000);
                        }
                    },1000);
                }
            });

        } else {
            initBottomBar = new InitBottomBar(1, view, getFragmentManager(),getContext());
            initBottomBar.setFragment(new SousVideFragment());

            relativeContent3.setVisibility(View.GONE);
            imgPen1.setVisibility(View.VISIBLE);
            imgPen2.setVisibility(View.VISIBLE);
            viewDash1.setVisibility(View.VISIBLE);
            viewDash2.setVisibility(View.VISIBLE);
            linearSousVideStart.setVisibility(View.VISIBLE);
            linearSousVideStop.setVisibility(View.GONE);

            linearSousVideStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The target time is read back from the two text views, e.g. "02" and "30"
                    // give 150 minutes. Start is refused while the temperature is "---" or the
                    // time is zero.
                    int hour = Integer. parseInt(txtSousVideHour.getText().toString());
                    int min = Integer. parseInt(txtSousVideMin.getText().toString());
                    int SetTime = hour*60 + min;
                    Log.e("SetTime", String.valueOf(SetTime));
                    if (mSetTemp.equals("---") || SetTime == 0)
                        Toast.makeText(getContext(), "請先設定溫度與時間", Toast.LENGTH_SHORT).show();
                    else {
                        // The start sequence runs in three steps. After 1000 ms, handler is
                        // nulled. After 1500 ms more, TURN_POWER_ON is sent. After 1500 ms more,
                        // the cooking layout is shown, a new Handler is made and
                        // CHECK_CURRENT_TEMP is sent, which joins the cooking round.
                        // progressDialogStart stays open until that reply reaches SetStartClick.
                        linearSousVideStart.setOnClickListener(null);
                        progressDialogStart = ProgressDialog.show(getContext(), "讀取中", "請稍後");


                        // 關閉Handler
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler = null;

                                // 藍芽控制燉菜鍋計時器開始及執行
                                handler2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_ON, 0);

                                        handler2.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainActivity.IsSousVide = true;

                                                relativeContent3.setVisibility(View.VISIBLE);
                                                imgPen1.setVisibility(View.GONE);
                                                imgPen2.setVisibility(View.GONE);
                                                viewDash1.setVisibility(View.GONE);
                                                viewDash2.setVisibility(View.GONE);
                                                linearSousVideStart.setVisibility(View.GONE);
                                                linearSousVideStop.setVisibility(View.VISIBLE);

                                                handler = new Handler();
                                                initBottomBar = new InitBottomBar(111, getView(), getFragmentManager(), getContext());
                                                initBottomBar.setFragment(new SousVideFragment());

                                                AppCMD = "CHECK_CURRENT_TEMP";
                                                MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TEMP, 0);
                                            }
                                        },1500);
                                    }
                                },1500);
                            }
                        },1000);
                    }
                }
            });

            // In idle mode Stop has no listener.
            linearSousVideStop.setOnClickListener(null);
        }
    }

    /**
     * The dialog has no title and a transparent background and ignores outside touches, and its
     * key listener consumes the back key, so only its button closes it. The button sends
     * TURN_POWER_OFF twice, 1500 ms apart. 1500 ms after the second send, it resets the settings,
     * closes both dialogs and replaces the screen.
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
                progressDialogError = ProgressDialog.show(getContext(), "", "");
                // The button removes its own listener, so repeated taps cannot start overlapping
                // power-off sequences.
                txtDialogStopDetermine.setOnClickListener(null);

                MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_OFF, 0);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_OFF, 0);


                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This reset matches the one run by the Stop button, so the
                                // replacement screen opens idle with "---" and 00:00.
                                mSetHour = "00";
                                mSetMin = "00";
                                txtSousVideHour.setText(mSetHour);
                                txtSousVideMin.setText(mSetMin);

                                SetTime = 0;
                                mSetTemp = "---";
                                mSetTempPosition = 0;
                                TemperatureFragment.mSetTemp =  "---";
                                TemperatureFragment.mSetTempPosition = 0;
                                mSetHourPosition = 0;
                                mSetMinPosition = 0;

                                initBottomBar = new InitBottomBar(1, getView(), getFragmentManager(), getContext());
                                initBottomBar.setFragment(new SousVideFragment());


                                progressDialogError.cancel();
                                dialog_Stop1.dismiss();

                                go2SousVideFragment();
                            }
                        },1500);

                    }
                },1500);
            }
        });

        dialog_Stop1.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                        return true;
                    }
                return false;
            }
        });

        dialog_Stop1.show();
    }



    /**
     * Works the same way as dialog_Stop1, for the 2048 reading, and differs only in its title and
     * message.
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
                progressDialogError = ProgressDialog.show(getContext(), "", "");
                txtDialogStopDetermine.setOnClickListener(null);

                MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_OFF, 0);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.controller.Send(BleController.SVCommands.TURN_POWER_OFF, 0);


                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSetHour = "00";
                                mSetMin = "00";
                                txtSousVideHour.setText(mSetHour);
                                txtSousVideMin.setText(mSetMin);

                                SetTime = 0;
                                mSetTemp = "---";
                                mSetTempPosition = 0;
                                TemperatureFragment.mSetTemp =  "---";
                                TemperatureFragment.mSetTempPosition = 0;
                                mSetHourPosition = 0;
                                mSetMinPosition = 0;

                                initBottomBar = new InitBottomBar(1, getView(), getFragmentManager(), getContext());
                                initBottomBar.setFragment(new SousVideFragment());


                                progressDialogError.cancel();
                                dialog_Stop2.dismiss();

                                go2SousVideFragment();
                            }
                        },1500);
                    }
                },1500);


            }
        });

        dialog_Stop2.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    return true;
                }
                return false;
            }
        });

        dialog_Stop2.show();
    }




    /**
     * commitAllowingStateLoss lets the switch happen even after the activity has saved its state,
     * which a disconnect event can arrive after. No back stack entry is added.
     */
    private void go2BluetoothFragment() {
        Log.v(getClass().getName(), "go2BluetoothFragment");
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new BluetoothFragment()).commitAllowingStateLoss();
    }

    /**
     * This is the only navigation that adds a back stack entry, and it passes "Back" = "SousVide".
     * Popping back recreates this fragment's view, and onCreateView registers with EventBus again.
     */
    private void go2SetTempFragment() {
        Log.v(getClass().getName(), "go2SetTempFragment");
        Bundle bundle = new Bundle();
        bundle.putString("Back", "SousVide");

        SetTempFragment setTempFragment = new SetTempFragment();
        setTempFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.frameMain, setTempFragment).commit();
    }

    /**
     * Replaces this screen without a back stack entry, using a plain commit.
     */
    private void go2SetTimeFragment() {
        Log.v(getClass().getName(), "go2SetTimeFragment");
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new SetTimeFragment()).commit();
    }

    /**
     * A fresh instance is committed with commitAllowingStateLoss; state reaches it only through
     * the static fields and MainActivity.IsSousVide.
     */
    private void go2SousVideFragment() {
        Log.v(getClass().getName(), "go2SousVideFragment");
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new SousVideFragment()).commitAllowingStateLoss();
    }

}
