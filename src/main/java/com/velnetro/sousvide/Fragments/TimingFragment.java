/*
 * Drives a timer screen for a Bluetooth-controlled device. A circular slider picks a start time
 * and a duration, and a switch and a START/STOP label send command sequences. Replies redraw the
 * screen from what the device reports. Commands go through MainActivity.controller and are spaced
 * by chained Handler.postDelayed steps rather than by acknowledgements. Replies arrive as EventBus
 * events on the main thread; for reply id 2 the AppCMD field records the last query sent, so one
 * status read walks CHECK_CURRENT_TIME, CHECK_SETTING_TIME and CHECK_TIMER_OFF_TIME in turn.
 */
package com.velnetro.sousvide.Fragments;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetro.circularalarm.CircularAlarmSliderView;
import com.velnetro.sousvide.InitBottomBar;
import com.velnetro.sousvide.MainActivity;
import com.velnetro.sousvide.R;
import com.velnetro.sousvide.Tools.DateTime;
import com.velnetro.sousvideble.BleController.SVCommands;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides its own fields, the class writes static state elsewhere: MainActivity.IsTime, the
 * slider's static SetTime/setOnTime/setOffTime, the connection fields of InitBottomBar and
 * BluetoothFragment, and the saved setpoints of SousVideFragment and TemperatureFragment.
 */
public class TimingFragment extends Fragment {

    /**
     * Static, so each onCreateView, of whichever instance, repoints these at the views of the
     * layout it has just inflated.
     */
    public static TextView txtTimingOn;
    public static TextView txtTimingOff;
    public static TextView txtTimingHour;
    public static TextView txtTimingMin;
    public static TextView txtTimingStart;
    /**
     * Made visible or hidden together with the switch state in each branch that sets the switch.
     */
    private RelativeLayout relativeTimingOn;
    /**
     * Visible while the device reports a stored schedule and during the reply-id-3 restore, and
     * hidden when no schedule is found.
     */
    private RelativeLayout relativeTimingContent3;
    private RelativeLayout relativeTimingDisconnect;
    private Switch switchTiming;
    private ImageView imgTiming;
    private TextView txtTimingSwitch;
    private View view;
    private String startingTime;
    private String endingTime;
    /**
     * Counts back presses taken by the key listener. It is never reset, so the second press,
     * however long after the first, ends the process.
     */
    private int close = 0;
    /**
     * Taken from the status reply and used as minutes, since it is added to NowTime, which is
     * hours times 60 plus minutes.
     */
    private int CurrentTime = 0;
    /**
     * Taken from the reply to CHECK_SETTING_TIME; together with SetOffTime it decides whether a
     * schedule is stored.
     */
    private int SetOnTime = 0;
    /**
     * Taken from the reply to CHECK_TIMER_OFF_TIME, and used as the schedule's length in minutes
     * when the on and off clock times are rebuilt.
     */
    private int SetOffTime = 0;
    /**
     * Holds the name of the query whose reply is expected next. It is set just before each check
     * command is sent and read when a reply with id 2 arrives to choose the branch. Sending a
     * check command without setting it first routes the reply to the wrong branch.
     */
    private String AppCMD;
    /**
     * Copied from the status reply; it chooses which of the two formulas rebuilds the on and off
     * clock times from CurrentTime.
     */
    private boolean RelyOnTime = false;
    /**
     * While true, the slider callbacks leave the on, off, hour and minute fields alone, so a
     * schedule shown from the device is not overwritten by slider moves.
     */
    private boolean IsStart = false;
    /**
     * Set just before the code itself checks the switch, so that the listener swallows that one
     * change instead of starting a command sequence.
     */
    private boolean IsReadStatus = false;
    private boolean IsKeyboardHidden = false;
    private InitBottomBar initBottomBar;
    private CircularAlarmSliderView Timing;
    private ProgressDialog progressDialog;
    /**
     * Runs every delayed command step and the status poll.
     */
    private Handler handler;
    /**
     * Used only for the restore steps that follow reply id 3.
     */
    private Handler handler1;
    /**
     * The status poll: it resends CHECK_CURRENT_TIME with AppCMD set, so the whole three-query
     * read runs again. It is posted 15 s after a stored schedule is drawn and removed on
     * disconnect, STOP and reply id 3.
     */
    private Runnable runnable;
    /**
     * Shared by both beeps; each player is released when its own playback completes.
     */
    private MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        handler = new Handler();
        handler1 = new Handler();
        // AppCMD is set before sending, so the reply lands in the status branch of onEventCMDId.
        runnable = new Runnable() {
            @Override
            public void run() {
                AppCMD = "CHECK_CURRENT_TIME";
                MainActivity.controller.Send(SVCommands.CHECK_CURRENT_TIME, 0);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_timing, container, false);

        // The bottom bar is built with 3 here and rebuilt with 311 once the switch is on or a
        // stored schedule is found, and with 3 again when both are off.
        initBottomBar = new InitBottomBar(3, view, getFragmentManager(), getContext());
        initBottomBar.setFragment(new TimingFragment());

        relativeTimingDisconnect = view.findViewById(R.id.relativeTimingDisconnect);
        relativeTimingOn = view.findViewById(R.id.relativeTimingOn);
        relativeTimingContent3 = view.findViewById(R.id.relativeTimingContent3);
        txtTimingOn = view.findViewById(R.id.txtTimingOn);
        txtTimingOff = view.findViewById(R.id.txtTimingOff);
        txtTimingHour = view.findViewById(R.id.txtTimingHour);
        txtTimingMin = view.findViewById(R.id.txtTimingMin);
        txtTimingStart = view.findViewById(R.id.txtTimingStart);
        switchTiming = view.findViewById(R.id.switchTiming);
        imgTiming = view.findViewById(R.id.imgTiming);
        txtTimingSwitch = view.findViewById(R.id.txtTimingSwitch);
        Timing = view.findViewById(R.id.Timing);

        // The slider reports times as "HH:MM" strings. While IsStart is false, the start and end
        // strings are kept and shown, and the middle value, the span between them, fills the hour
        // and minute fields.
        Timing.setOnTimeChangedListener(new CircularAlarmSliderView.OnTimeChangedListener() {
            @Override
            public void start(String starting) {
                if (!IsStart) {
                    startingTime = starting;
                    txtTimingOn.setText(startingTime);
                }
            }

            @Override
            public void middle(String middle) {
                if (!IsStart) {
                    // middle must contain a colon; without one, the index-1 lookup throws.
                    txtTimingHour.setText(middle.split(":")[0]);
                    txtTimingMin.setText(middle.split(":")[1]);
                }
            }

            @Override
            public void end(String ending) {
                if (!IsStart) {
                    endingTime = ending;
                    txtTimingOff.setText(endingTime);
                }
            }

            @Override
            public void startUp() {
                // A new MediaPlayer is created for each beep at the slider's start and end
                // positions, and released when the beep ends.
                MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.beep_short);
                mediaPlayer.setOnCompletionListener(releaseWhenDone);
                mediaPlayer.start();
            }

            @Override
            public void endUp() {
                MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.beep_short);
                mediaPlayer.setOnCompletionListener(releaseWhenDone);
                mediaPlayer.start();
            }
        });


        // A user toggle waits 1 s behind a progress dialog, then runs the on or off command
        // sequence; b is the new checked state.
        switchTiming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                // This change came from the status read setting the switch, not from the user, so
                // no commands are sent and the flag is cleared for the next toggle.
                if (IsReadStatus) {
                    IsReadStatus = false;
                } else {
                    progressDialog = ProgressDialog.show(getContext(), "設定中", "請稍後");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (b) {
                                MainActivity.IsTime = true;

                                // The switch already holds this state, and CompoundButton notifies
                                // listeners only on an actual change, so this call does not
                                // re-enter the listener.
                                switchTiming.setChecked(true);
                                imgTiming.setImageResource(R.mipmap.ic_power_on);
                                txtTimingSwitch.setTextColor(ContextCompat.getColor(getContext(), R.color.color_7fca1b));
                                relativeTimingOn.setVisibility(View.VISIBLE);

                                // The on sequence is power off, SET_TIMER with 0 after 2.5 s,
                                // SET_TIMER_ON_TIME 1.5 s later, and power on 1.5 s after that;
                                // the dialog closes 1 s later, about 7.5 s after the toggle. Each
                                // step only waits out its delay; no reply is checked.
                                MainActivity.controller.Send(SVCommands.TURN_POWER_OFF, 0);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        MainActivity.controller.Send(SVCommands.SET_TIMER, 0);

                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                MainActivity.controller.Send(SVCommands.SET_TIMER_ON_TIME, 0);

                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        MainActivity.controller.Send(SVCommands.TURN_POWER_ON, 0);
                                                        initBottomBar = new InitBottomBar(311, view, getFragmentManager(), getContext());
                                                        initBottomBar.setFragment(new TimingFragment());
                                                        // Clears the setpoints that the sous-vide and
                                                        // temperature screens keep in static fields, so
                                                        // those screens show no setting once this sequence
                                                        // has run.
                                                        SousVideFragment.mSetTemp = "---";
                                                        SousVideFragment.mSetTempPosition = 0;
                                                        TemperatureFragment.mSetTemp = "---";
                                                        TemperatureFragment.mSetTempPosition = 0;
                                                        SousVideFragment.mSetHour = "00";
                                                        SousVideFragment.mSetMin = "00";
                                                        SousVideFragment.mSetHourPosition = 0;
                                                        SousVideFragment.mSetMinPosition = 0;

                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressDialog.cancel();
                                                            }
                                                        }, 1000);
                                                    }
                                                }, 1500);
                                            }
                                        }, 1500);
                                    }
                                }, 2500);
                            } else {
                                MainActivity.IsTime = false;

                                switchTiming.setChecked(false);
                                imgTiming.setImageResource(R.mipmap.ic_power_off);
                                txtTimingSwitch.setTextColor(ContextCompat.getColor(getContext(), R.color.color_646464));
                                relativeTimingOn.setVisibility(View.GONE);

                                // The off sequence is a single power-off, with the bottom bar
                                // rebuilt and the dialog closed 3 s later.
                                MainActivity.controller.Send(SVCommands.TURN_POWER_OFF, 0);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initBottomBar = new InitBottomBar(3, view, getFragmentManager(), getContext());
                                        initBottomBar.setFragment(new TimingFragment());
                                        progressDialog.cancel();
                                    }
                                }, 3000);
                            }
                        }
                    }, 1000);
                }
            }
        });

        // The overlay is only hidden here when connected; otherwise it keeps its visibility from
        // the layout until a connected event arrives.
        if (InitBottomBar.IsConnect) {
            relativeTimingDisconnect.setVisibility(View.GONE);
        }

        // The root view must hold focus for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is counted, so one press adds 1 to close and not 2. Returning
                // true consumes the back key, so it never pops the fragment stack.
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {

                    if (IsKeyboardHidden) {
                        IsKeyboardHidden = false;
                    } else {
                        Toast.makeText(getContext(), "在按一次退出APP", Toast.LENGTH_SHORT).show();
                        close++;
                        if (close >= 2) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                    return true;

                } else {
                    return false;
                }
            }
        });

        // Starts the status read when the screen opens connected. The dialog is closed later by
        // the reply chain: after 3 s in the plug-off branch, or when the off-time reply arrives.
        if (InitBottomBar.IsConnect) {
            progressDialog = ProgressDialog.show(getContext(), "讀取中", "請稍後");
            AppCMD = "CHECK_CURRENT_TIME";
            MainActivity.controller.Send(SVCommands.CHECK_CURRENT_TIME, 0);
            switchTiming.setEnabled(true);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered here, while registration happens in onCreate. Pending steps and the
        // dialog go with the view.
        EventBus.getDefault().unregister(this);
        // A null token removes every pending callback and message, so no delayed BLE step or poll
        // runs against the destroyed view.
        handler.removeCallbacksAndMessages(null);
        handler1.removeCallbacksAndMessages(null);
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Runs on the main thread. A lost connection stops the poll, clears the stored connection
     * state and replaces this screen with the Bluetooth screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBleStatus(MainActivity.BleConnectedStatus status) {
        if (status.isConnected()) {
            relativeTimingDisconnect.setVisibility(View.GONE);
        } else {
            handler.removeCallbacks(runnable);
            InitBottomBar.IsConnect = false;
            BluetoothFragment.BleName = "";
            BluetoothFragment.BleAddress = "";
            go2BluetoothFragment();
        }
    }

    /**
     * Handles replies: id 2 goes to the branch named by AppCMD, and id 3 starts the restore
     * sequence. Any other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCMDId(MainActivity.BleCMDId BleCMDId) {
        Log.e("AppCMD", AppCMD);
        switch (BleCMDId.getCMDId()) {
            case 2:
                switch (AppCMD) {
                    case "CHECK_CURRENT_TIME":
                        // The plug state doubles as IsStart: while the device reports the plug on,
                        // slider moves do not change the fields.
                        IsStart = BleCMDId.getBleStatus().isPlugOn();
                        Log.e("IsStart", String.valueOf(IsStart));
                        CurrentTime = BleCMDId.getBleStatus().getCurrentTime();

                        if (BleCMDId.getBleStatus().isPlugOn()) {
                            MainActivity.IsTime = true;

                            Log.e("RelyOnTime", String.valueOf(BleCMDId.getBleStatus().isRelyOnTime()));

                            if (BleCMDId.getBleStatus().isRelyOnTime()) {
                                RelyOnTime = true;
                            } else {
                                RelyOnTime = false;
                            }

                            // With the plug on, the next query follows 1.5 s later, and its reply
                            // continues the chain through the CHECK_SETTING_TIME case.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppCMD = "CHECK_SETTING_TIME";
                                    MainActivity.controller.Send(SVCommands.CHECK_SETTING_TIME, 0);
                                }
                            }, 1500);
                        } else {
                            // With the plug off, no schedule is shown: the slider and fields go
                            // back to zero, the schedule panels are hidden and the label becomes
                            // START.
                            MainActivity.IsTime = false;
                            IsStart = false;
                            CircularAlarmSliderView.SetTime = true;
                            CircularAlarmSliderView.setOnTime = 0;
                            CircularAlarmSliderView.setOffTime = 0;
                            Timing.SetTime();

                            txtTimingOn.setText("00:00");
                            txtTimingOff.setText("00:00");

                            relativeTimingOn.setVisibility(View.GONE);
                            relativeTimingContent3.setVisibility(View.GONE);

                            txtTimingStart.setText("START");
                            txtTimingStart.setTextColor(ContextCompat.getColor(getContext(), R.color.color_7fca1b));
                            // START waits 600 ms, turns the slider's times into minutes and, if a
                            // duration is chosen, writes the schedule to the device.
                            txtTimingStart.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    progressDialog = ProgressDialog.show(getContext(), "設定中", "請稍後");
                                    MainActivity.IsTime = true;

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            int NowTime = 0;
                                            int StartTime = 0;
                                            int EndTime = 0;

                                            // The clock string's first two colon-separated fields
                                            // are read as hour and minute; for example, 21:45
                                            // gives 21*60+45 = 1305.
                                            NowTime = Integer.parseInt(new DateTime().GetDateTime().split(":")[0]) * 60 + Integer.parseInt(new DateTime().GetDateTime().split(":")[1]);
                                            StartTime = Integer.parseInt(txtTimingOn.getText().toString().split(":")[0]) * 60 + Integer.parseInt(txtTimingOn.getText().toString().split(":")[1]);
                                            // EndTime is a duration taken from the hour and minute
                                            // fields, not a clock time; for example, "01" and "30"
                                            // give 90.
                                            EndTime = Integer.parseInt(txtTimingHour.getText().toString()) * 60 + Integer.parseInt(txtTimingMin.getText().toString());

                                            // A zero duration sends nothing; the dialog closes and
                                            // a toast asks for a time.
                                            if (EndTime == 0) {
                                                progressDialog.cancel();
                                                Toast.makeText(getContext(), "請選擇定時時間", Toast.LENGTH_SHORT).show();
                                            } else {

                                                // StartTime becomes the minutes until the next
                                                // start. With now 22:30 (1350) and start 06:00
                                                // (360), it is 360+1440-1350 = 450. With now 08:00
                                                // (480) and start 09:15 (555), it is 75. When now
                                                // equals start, the result is 1440, a full day, not
                                                // 0.
                                                if (NowTime >= StartTime) {
                                                    StartTime = StartTime + 24 * 60 - NowTime;
                                                } else {
                                                    StartTime = StartTime - NowTime;
                                                }

                                                Log.e("StartTime1", txtTimingOn.getText().toString());
                                                Log.e("EndTime1", txtTimingHour.getText().toString() + ":" + txtTimingMin.getText().toString());
                                                Log.e("NowTime", String.valueOf(NowTime));
                                                Log.e("StartTime", String.valueOf(StartTime));
                                                Log.e("EndTime", String.valueOf(EndTime));

                                                // Set before the sends, so slider moves during the
                                                // sequence no longer change the fields.
                                                IsStart = true;
                                                // The sends are power off, then after 2.5 s
                                                // SET_TIMER with the start delay, SET_TIMER_ON_TIME,
                                                // SET_TIMER with the duration and
                                                // SET_TIMER_OFF_TIME, each 1.5 s apart. Power on
                                                // follows 1.5 s later, and a status query 2 s after
                                                // that, about 11.1 s after the click in all. Each
                                                // value is sent just before its on or off command.
                                                MainActivity.controller.Send(SVCommands.TURN_POWER_OFF, 0);

                                                // The anonymous runnables can only capture final
                                                // locals, so the computed minutes are copied here.
                                                final int finalStartTime = StartTime;
                                                final int finalEndTime = EndTime;
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        MainActivity.controller.Send(SVCommands.SET_TIMER, finalStartTime);

                                                        if (handler != null) {
                                                            handler.postDelayed(new Runnable() {
                                                                               @Override
                                                                               public void run() {
                                                                                   MainActivity.controller.Send(SVCommands.SET_TIMER_ON_TIME, 0);
                                                                                   if (handler != null) {
                                                                                       handler.postDelayed(new Runnable() {
                                                                                           @Override
                                                                                           public void run() {
                                                                                               MainActivity.controller.Send(SVCommands.SET_TIMER, finalEndTime);
                                                                                               if (handler != null) {
                                                                                                   handler.postDelayed(new Runnable() {
                                                                                                       @Override
                                                                                                       public void run() {

                                                                                                           MainActivity.controller.Send(SVCommands.SET_TIMER_OFF_TIME, 0);
                                                                                                           if (handler != null) {
                                                                                                               handler.postDelayed(new Runnable() {
                                                                                                               @Override
                                                                                                               public void run() {

                                                                                                               MainActivity.controller.Send(SVCommands.TURN_POWER_ON, 0);

                                                                                                               if (handler != null) {
                                                                                                               handler.postDelayed(new Runnable() {
                                                                                                               @Override
                                                                                                               public void run() {
                                                                                                               // The fresh status query restarts the read chain,
                                                                                                               // which redraws the screen from the device and
                                                                                                               // closes the dialog opened by START.
                                                                                                               AppCMD = "CHECK_CURRENT_TIME";
                                                                                                               MainActivity.controller.Send(SVCommands.CHECK_CURRENT_TIME, 0);

                                                                                                               SousVideFragment.mSetTemp = "---";
                                                                                                               SousVideFragment.mSetTempPosition = 0;
                                                                                                               TemperatureFragment.mSetTemp = "---";
                                                                                                               TemperatureFragment.mSetTempPosition = 0;
                                                                                                               SousVideFragment.mSetHour = "00";
                                                                                                               SousVideFragment.mSetMin = "00";
                                                                                                               SousVideFragment.mSetHourPosition = 0;
                                                                                                               SousVideFragment.mSetMinPosition = 0;
                                                                                                               }
                                                                                                               }, 2000);
                                                                                                               }
                                                                                                               }
                                                                                                               }, 1500);
                                                                                                           }
                                                                                                       }
                                                                                                   }, 1500);
                                                                                               }
                                                                                           }
                                                                                       }, 1500);
                                                                                   }
                                                                               }
                                                                           }
                                                            , 1500);
                                                        }

                                                    }
                                                }, 2500);
                                            }
                                        }
                                    }, 600);
                                }
                            });

                            // This reply may come from a STOP or a restore, so the switch is
                            // enabled again.
                            switchTiming.setEnabled(true);

                            initBottomBar = new InitBottomBar(3, view, getFragmentManager(), getContext());
                            initBottomBar.setFragment(new TimingFragment());

                            // Closes the dialog opened by the screen's first read or by STOP, 3 s
                            // after the plug-off state is drawn.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.cancel();
                                }
                            }, 3000);
                        }
                        break;

                    case "CHECK_SETTING_TIME":
                        // The plug is on here; the on time is kept, and the off-time query follows
                        // 1.5 s later.
                        SetOnTime = BleCMDId.getBleStatus().getSetOnTime();
                        Log.e("SetOnTime", String.valueOf(SetOnTime));

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppCMD = "CHECK_TIMER_OFF_TIME";
                                MainActivity.controller.Send(SVCommands.CHECK_TIMER_OFF_TIME, 0);
                            }
                        }, 1500);
                        break;

                    case "CHECK_TIMER_OFF_TIME":
                        // The off-time reply is read through the same getter as the on-time reply.
                        SetOffTime = BleCMDId.getBleStatus().getSetOnTime();
                        Log.e("SetOffTime", String.valueOf(SetOffTime));
                        progressDialog.cancel();

                        // Both values zero means no schedule is stored while the plug is on, so
                        // the screen shows the switch on. IsReadStatus is set before setChecked so
                        // the listener does not send the on sequence again.
                        if (SetOnTime == 0 && SetOffTime == 0) {
                            IsReadStatus = true;
                            MainActivity.IsTime = true;
                            imgTiming.setImageResource(R.mipmap.ic_power_on);
                            txtTimingSwitch.setTextColor(ContextCompat.getColor(getContext(), R.color.color_7fca1b));
                            initBottomBar = new InitBottomBar(311, view, getFragmentManager(), getContext());
                            initBottomBar.setFragment(new TimingFragment());

                            IsStart = false;
                            switchTiming.setChecked(true);
                            relativeTimingOn.setVisibility(View.VISIBLE);
                            relativeTimingContent3.setVisibility(View.GONE);
                            switchTiming.setEnabled(true);
                        } else {
                            // A stored schedule locks the screen: the switch is disabled, the
                            // schedule panel is shown and the label turns into STOP.
                            IsStart = true;
                            switchTiming.setChecked(false);
                            relativeTimingOn.setVisibility(View.GONE);
                            relativeTimingContent3.setVisibility(View.VISIBLE);
                            switchTiming.setEnabled(false);

                            initBottomBar = new InitBottomBar(311, view, getFragmentManager(), getContext());
                            initBottomBar.setFragment(new TimingFragment());
                            txtTimingStart.setText("STOP");
                            txtTimingStart.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff7061));
                            txtTimingStart.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    progressDialog = ProgressDialog.show(getContext(), "讀取中", "請稍後");
                                    // The listener is removed at once, so a second tap cannot
                                    // queue a second stop sequence.
                                    txtTimingStart.setOnClickListener(null);
                                    MainActivity.IsTime = false;
                                    IsStart = false;
                                    // STOP cancels the poll, waits 3 s, powers off and 1.5 s later
                                    // re-queries. If the device then reports the plug off, the
                                    // plug-off branch re-arms START.
                                    handler.removeCallbacks(runnable);

                                    CurrentTime = 0;
                                    SetOnTime = 0;
                                    SetOffTime = 0;

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainActivity.controller.Send(SVCommands.TURN_POWER_OFF, 0);

                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppCMD = "CHECK_CURRENT_TIME";
                                                    MainActivity.controller.Send(SVCommands.CHECK_CURRENT_TIME, 0);
                                                }
                                            }, 1500);
                                        }
                                    }, 3000);
                                }
                            });

                            // The on and off clock times are rebuilt from the current clock,
                            // because the device reports only CurrentTime and the stored length.
                            int NowTime = Integer.parseInt(new DateTime().GetDateTime().split(":")[0]) * 60 + Integer.parseInt(new DateTime().GetDateTime().split(":")[1]);

                            Log.e("NowTime", String.valueOf(NowTime));
                            Log.e("RelyOnTime", String.valueOf(RelyOnTime));

                            if (RelyOnTime) {
                                // Here CurrentTime counts down to switch-on. With now 23:00
                                // (1380), CurrentTime 90 and SetOffTime 120, OnTime is 1470, which
                                // becomes 30 (00:30), and OffTime is 1590, which becomes 150
                                // (02:30).
                                int OnTime = NowTime + CurrentTime;
                                int OffTime = CurrentTime + NowTime + SetOffTime;

                                // OnTime stays below 2880; OffTime adds SetOffTime, so it can
                                // pass a second midnight, and whole days are taken off.
                                if (OnTime >= 1440) {
                                    OnTime = OnTime - 1440;
                                }

                                while (OffTime >= 1440) {
                                    OffTime = OffTime - 1440;
                                }

                                Log.e("CurrentTime1", String.valueOf(CurrentTime));
                                Log.e("OnTime1", String.valueOf(OnTime));
                                Log.e("OffTime1", String.valueOf(OffTime));

                                CircularAlarmSliderView.SetTime = true;
                                CircularAlarmSliderView.setOnTime = OnTime;
                                CircularAlarmSliderView.setOffTime = OffTime;
                                Timing.SetTime();

                                // Below 60 the hour field shows 00, not the hours of an earlier
                                // answer.
                                if (SetOffTime >= 60) {
                                    // Two-digit fields: for example, SetOffTime 125 shows hour
                                    // "02" and minute "05".
                                    txtTimingHour.setText((SetOffTime / 60) < 10 ? "0" + (SetOffTime / 60) : "" + (SetOffTime / 60));
                                    txtTimingMin.setText((SetOffTime % 60) < 10 ? "0" + (SetOffTime % 60) : "" + (SetOffTime % 60));
                                } else {
                                    txtTimingHour.setText("00");
                                    txtTimingMin.setText(SetOffTime < 10 ? "0" + SetOffTime : "" + SetOffTime);
                                }

                                // Each part is zero-padded to two digits; for example, OnTime 30
                                // shows "00:30" and 1370 shows "22:50".
                                txtTimingOn.setText(((OnTime / 60) < 10 ? "0" + (OnTime / 60) : "" + (OnTime / 60)) + ":"
                                        + ((OnTime % 60) < 10 ? "0" + (OnTime % 60) : "" + (OnTime % 60)));

                                txtTimingOff.setText(((OffTime / 60) < 10 ? "0" + (OffTime / 60) : "" + (OffTime / 60)) + ":"
                                        + ((OffTime % 60) < 10 ? "0" + (OffTime % 60) : "" + (OffTime % 60)));

                            } else {
                                // Here CurrentTime counts down to switch-off, and the on time is
                                // found by going back SetOffTime. With now 00:20 (20), CurrentTime
                                // 30 and SetOffTime 120, OnTime is -70, which becomes 1370
                                // (22:50), and OffTime is 50 (00:50).
                                int OnTime = CurrentTime + NowTime - SetOffTime;
                                int OffTime = NowTime + CurrentTime;

                                // OnTime is at most NowTime, and below zero when the plug
                                // switched on before midnight: a day is added back.
                                if (OnTime < 0) {
                                    OnTime = OnTime + 1440;
                                }

                                if (OffTime >= 1440) {
                                    OffTime = OffTime - 1440;
                                }

                                Log.e("CurrentTime2", String.valueOf(CurrentTime));
                                Log.e("OnTime2", String.valueOf(OnTime));
                                Log.e("OffTime2", String.valueOf(OffTime));

                                CircularAlarmSliderView.SetTime = true;
                                CircularAlarmSliderView.setOnTime = OnTime;
                                CircularAlarmSliderView.setOffTime = OffTime;
                                Timing.SetTime();

                                // In this branch the hour and minute fields show the remaining
                                // CurrentTime, not the stored duration; below an hour the hour
                                // field shows 00, not the hours of an earlier answer.
                                if (CurrentTime >= 60) {
                                    txtTimingHour.setText((CurrentTime / 60) < 10 ? "0" + (CurrentTime / 60) : "" + (CurrentTime / 60));
                                    txtTimingMin.setText((CurrentTime % 60) < 10 ? "0" + (CurrentTime % 60) : "" + (CurrentTime % 60));
                                } else {
                                    txtTimingHour.setText("00");
                                    txtTimingMin.setText(CurrentTime < 10 ? "0" + CurrentTime : "" + CurrentTime);
                                }

                                txtTimingOn.setText(((OnTime / 60) < 10 ? "0" + (OnTime / 60) : "" + (OnTime / 60)) + ":"
                                        + ((OnTime % 60) < 10 ? "0" + (OnTime % 60) : "" + (OnTime % 60)));

                                txtTimingOff.setText(((OffTime / 60) < 10 ? "0" + (OffTime / 60) : "" + (OffTime / 60)) + ":"
                                        + ((OffTime % 60) < 10 ? "0" + (OffTime % 60) : "" + (OffTime % 60)));
                            }
                            // Schedules the next full read. Each read that finds a stored schedule
                            // posts the poll again, so while one is stored the screen refreshes
                            // every 15 s plus the two 1.5 s query gaps and the reply times.
                            handler.postDelayed(runnable, 15000);
                        }
                        break;
                }
                break;

            // Reply id 3 shows a long toast, swaps any open dialog for a restore dialog, stops the
            // poll, powers off after 3 s and, 1.5 s later, clears the slider and reloads this
            // screen.
            case 3:
                Toast.makeText(getContext(), "藍芽設定失敗，請重新設定", Toast.LENGTH_LONG).show();
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = ProgressDialog.show(getContext(), "還原中", "請稍後");
                }
                relativeTimingContent3.setVisibility(View.VISIBLE);

                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }

                // These steps use handler1; the poll removal above touches only handler.
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.controller.Send(SVCommands.TURN_POWER_OFF, 0);

                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.IsTime = false;
                                IsStart = false;
                                CircularAlarmSliderView.SetTime = true;
                                CircularAlarmSliderView.setOnTime = 0;
                                CircularAlarmSliderView.setOffTime = 0;
                                Timing.SetTime();

                                txtTimingOn.setText("00:00");
                                txtTimingOff.setText("00:00");

                                relativeTimingContent3.setVisibility(View.GONE);

                                // Replacing the screen with a new instance makes that instance run
                                // its own status read in onCreateView.
                                go2TimingFragment();
                                progressDialog.cancel();
                            }
                        }, 1500);
                    }
                }, 3000);
                break;
        }
    }

    /**
     * commitAllowingStateLoss lets the replacement go ahead even after the activity has saved its
     * state, where a plain commit would throw.
     */
    private void go2BluetoothFragment() {
        Log.v(getClass().getName(), "go2BluetoothFragment");
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new BluetoothFragment()).commitAllowingStateLoss();
    }

    /**
     * Swaps in a fresh instance of this screen, so the layout and fields start over and the status
     * is read again if connected.
     */
    private void go2TimingFragment() {
        Log.v(getClass().getName(), "go2TimingFragment");
        getFragmentManager().beginTransaction().replace(R.id.frameMain, new TimingFragment()).commitAllowingStateLoss();
    }
}
