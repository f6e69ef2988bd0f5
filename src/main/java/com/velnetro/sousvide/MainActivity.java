/*
 * Drives a Bluetooth LE cooking controller from one screen. Test buttons each send a fixed command
 * sequence through the shared static BleController, and tapping the status label cycles through a
 * list of query commands. BleController callbacks update the labels and post BleConnectedStatus
 * and BleCMDId events on the default EventBus for other screens to act on. A background thread
 * shows the seconds since the last command, reading the startTime that the click handlers reset.
 * initBleCommands must run before the status label is tapped, and initBleController must succeed
 * before any button sends, because every handler dereferences controller directly.
 */
package com.velnetro.sousvide;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetro.sousvide.Fragments.BluetoothFragment;
import com.velnetro.sousvide.Fragments.SousVideFragment;
import com.velnetro.sousvide.Fragments.TemperatureFragment;
import com.velnetro.sousvide.Fragments.TimingFragment;
import com.velnetro.sousvideble.BleController;
import com.velnetro.sousvideble.BleControllerInterface;
import com.velnetro.sousvideble.BleStatus;
import com.velnetro.sousvideble.BleTempConverter;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends AppCompatActivity
{
    private Button on1;
    private Button on5off10;
    private Button on;
    private Button off;
    private Button c40;
    private Button c4050min;
    private TextView tText;
    private TextView oText;
    private TextView sText;

    public static int UserId = 1;
    /**
     * Held statically, so one controller outlives this activity instance; it is reassigned each
     * time initBleController succeeds and set to null when the Bluetooth request returns anything
     * but RESULT_OK.
     */
    public static BleController controller = null;
    public static boolean IsTime = false;
    public static boolean IsTemp = false;
    public static boolean IsSousVide = false;
    public static boolean IsConnected = false;

    private Boolean IsFirst = true;
    /**
     * Raw Pairs of (SVCommands, Integer) that the status label sends in turn; filled by
     * initBleCommands.
     */
    private ArrayList<Pair> sCommands;
    /**
     * Position in sCommands of the next query to send; it wraps back to 0 after the last entry.
     */
    private int sCmdIndex = 0;
    private boolean IsOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        oText = findViewById(R.id.oText);
        tText = findViewById(R.id.tText);
        sText = findViewById(R.id.sText);
        on1 = findViewById(R.id.on1_button);
        on1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The number is passed to SET_TIMER unchanged, and a Sleep call separates each
                // pair of sends, so one tap takes about 1.2 s.
                controller.Send(BleController.SVCommands.SET_TIMER, 1);
                Sleep();
                controller.Send(BleController.SVCommands.SET_TIMER_ON_TIME, 0);
                Sleep();
                controller.Send(BleController.SVCommands.TURN_POWER_ON, 0);
            }
        });

        on5off10 = findViewById(R.id.on5off10_button);
        on5off10.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Two timer settings go out back to back, each followed by its matching on or off
                // time command, with power switched on last.
                controller.Send(BleController.SVCommands.SET_TIMER, 2);
                Sleep();
                controller.Send(BleController.SVCommands.SET_TIMER_ON_TIME, 0);
                Sleep();
                controller.Send(BleController.SVCommands.SET_TIMER, 9);
                Sleep();
                controller.Send(BleController.SVCommands.SET_TIMER_OFF_TIME, 0);
                Sleep();
                controller.Send(BleController.SVCommands.TURN_POWER_ON, 0);
            }
        });

        on = findViewById(R.id.on_button);
        on.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                controller.Send(BleController.SVCommands.TURN_POWER_ON, 0);
                Sleep();
            }
        });

        off = findViewById(R.id.off_button);
        off.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                controller.Send(BleController.SVCommands.TURN_POWER_OFF, 0);
                Sleep();
            }

        });

        c40 = findViewById(R.id.temp40_button);
        c40.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The temperature is converted from Celsius to the device's step value before
                // sending, and power is switched on after the 600 ms pause.
                controller.Send(BleController.SVCommands.SET_TEMP, BleTempConverter.C2Step(40f));
                Sleep();
                controller.Send(BleController.SVCommands.TURN_POWER_ON, 0);
            }
        });

        c4050min = findViewById(R.id.temp40time5);
        c4050min.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                controller.Send(BleController.SVCommands.SET_TEMP, BleTempConverter.C2Step(40.0f));
                Sleep();
                controller.Send(BleController.SVCommands.SET_TIMER, 10);
                Sleep();
                controller.Send(BleController.SVCommands.TURN_POWER_ON, 0);
            }
        });


        // Each tap sends the next status query in the list, cycling round
        sText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The label shows the command name before sending, so the user sees which query is
                // in flight; OnReceive may overwrite it later.
                sText.setText( ((BleController.SVCommands)sCommands.get(sCmdIndex).first).toString());
                // The raw Pair holds Objects, so first is cast back to the enum and second is
                // unboxed from Integer to int.
                controller.Send((BleController.SVCommands)sCommands.get(sCmdIndex).first, (int)sCommands.get(sCmdIndex).second);
                sCmdIndex++;
                // With five entries, the tap that sends CHECK_CURRENT_TEMP at index 4 moves the
                // index to 5, and this check resets it to 0, so the next tap sends
                // CHECK_SETTING_TIME again.
                if(sCmdIndex >= sCommands.size())
                {
                    sCmdIndex = 0;
                }
                // Restarts the elapsed-time counter that the timer thread shows in tText.
                startTime = Calendar.getInstance().getTimeInMillis();
            }
        });

        initBleCommands();

        initBleController();
        // The thread field is created at construction, before onCreate runs, so it already exists
        // here; onDestroy interrupts it.
        t.start();
    }

    /**
     * Shared between the UI thread, which writes it after each command, and the timer thread's UI
     * runnable, which reads it. It starts at construction time.
     */
    private long startTime = Calendar.getInstance().getTimeInMillis();
    // Shows the seconds since the last command and greys out the output text after 5 seconds
    private Thread t = new Thread()
    {
        @Override
        public void run()
        {
            try
            {
                while (!isInterrupted())
                {
                    // The one-second sleep is where an interrupt from onDestroy arrives: it throws
                    // InterruptedException, which ends the loop.
                    Thread.sleep(1000);
                    // The view updates are posted to the main thread, because only it may touch
                    // views.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            long currentTime = Calendar.getInstance().getTimeInMillis();
                            // Integer division truncates. Example: startTime 10000 ms and
                            // currentTime 16500 ms give 6500 / 1000 = 6, which is above 5, so
                            // oText turns grey.
                            long diffTime = (currentTime - startTime ) / 1000;
                            tText.setText("" + diffTime);
                            if (diffTime > 5)
                            {
                                oText.setTextColor(Color.GRAY);
                            }
                        }
                    });
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Pauses the calling thread for 600 ms between commands. The click handlers call it on the UI
     * thread, so the screen does not respond during each pause. The counter is reset only after a
     * full, uninterrupted sleep.
     */
    private void Sleep() {
        try {
            Thread.sleep(600);
            startTime = Calendar.getInstance().getTimeInMillis();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initBleCommands() {
        // The order of these adds sets the order in which label taps send the queries. Each
        // argument is 0.
        sCommands = new ArrayList<Pair>();
        sCommands.add(new Pair(BleController.SVCommands.CHECK_SETTING_TIME, 0));
        sCommands.add(new Pair(BleController.SVCommands.CHECK_TIMER_OFF_TIME, 0));
        sCommands.add(new Pair(BleController.SVCommands.CHECK_CURRENT_TIME, 0));
        sCommands.add(new Pair(BleController.SVCommands.CHECK_SETTING_TEMP, 0));
        sCommands.add(new Pair(BleController.SVCommands.CHECK_CURRENT_TEMP, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The location check only runs for the Bluetooth enable request returning RESULT_OK. Any
        // other result, including a cancel, discards the controller and builds a new one.
        if(requestCode == BleController.PERMISSIONS_REQUEST_ENABLE_BT && resultCode == RESULT_OK)
        {
            // Either provider check may throw; the empty catch blocks leave that flag false, which
            // counts as disabled.
            LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enable = false;
            boolean network_enable = false;
            try
            {
                gps_enable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            catch(Exception e){}
            try
            {
                network_enable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            catch(Exception e){}

            // The dialog appears only when both providers are off. Otherwise the Bluetooth device
            // list fragment is shown straight away.
            if(!gps_enable && !network_enable)
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("自Android 6.0開始,藍芽需要打開位置權限才可以搜尋到藍芽設備，請開啟位置權限。");
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The settings screen is started from the application context with
                        // FLAG_ACTIVITY_NEW_TASK, so it can run after this process is killed on
                        // the next line.
                        Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                dialog.show();
            }
            else
            {
                go2BluetoothFragment();
            }
        }
        else
        {
            controller = null;
            initBleController();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer thread is interrupted before the device is disconnected, so it stops posting
        // updates to views of a destroyed activity.
        t.interrupt();
        controller.DisconnectToDevice();
    }

    /**
     * Builds the controller with the callback set below. If GetController throws, the exception is
     * printed and controller keeps its previous value.
     */
    private void initBleController()
    {
        try
        {
            controller = BleController.GetController("Charlie08", getApplicationContext(), this, new BleControllerInterface()
            {
                @Override
                public void OnDeviceFound(BluetoothDevice device)
                {
                    Log.v(this.getClass().getName(), "found " + device.getAddress());
                    Log.e("Address",device.getAddress());
                    Log.e("Name",device.getName());
                    // The address list acts as a de-duplication set: a device reported several
                    // times during a scan is added only once, and the two lists grow in step.
                    if (!BluetoothFragment.address.contains(device.getAddress()))
                    {
                        BluetoothFragment.address.add(device.getAddress());
                        BluetoothFragment.bles.add(new BluetoothFragment.Ble("EZPLUG", device.getAddress()));
                    }
                }

                @Override
                public void OnConnected()
                {
                    Log.v(this.getClass().getName(), "OnConnected");
                    // Only the EventBus event is posted here. InitBottomBar.IsConnect is set true
                    // later, in OnReady, not on connection.
                    EventBus.getDefault().post(new BleConnectedStatus(true));
                }

                @Override
                public void OnDisconnected()
                {
                    Log.v(this.getClass().getName(), "OnDisconnected");
                    InitBottomBar.IsConnect = false;
                    EventBus.getDefault().post(new BleConnectedStatus(false));
                }
                @Override
                public void OnReady()
                {
                    Log.v(this.getClass().getName(), "OnReady");
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            oText.setText("Ready for testing!");
                        }
                    });
                    // Event id 1 marks the device as ready; it carries no status. Ids 2 and 3 are
                    // posted from OnReceive.
                    EventBus.getDefault().post(new BleCMDId(1,null));
                    InitBottomBar.IsConnect = true;
                }


                @Override
                public void OnReceive(final BleController.SVCommands cmd, final Intent intent)
                {
                    Log.v(this.getClass().getName(), "OnReceive " + cmd.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Commands not listed in the cases, such as the CHECK queries, fall
                            // through the switch with no effect.
                            switch (cmd) {
                                case PLUG_STATUS: {
                                    sText.setText(cmd.toString());
                                    // The status object travels as a Serializable extra under the
                                    // key "SvStatus". It is posted as event id 2, and its text
                                    // replaces the command name set just before.
                                    BleStatus bleStatus = (BleStatus) intent.getSerializableExtra("SvStatus");

                                    Log.v("Status", bleStatus.toString());
                                    EventBus.getDefault().post(new BleCMDId(2,bleStatus));
                                    sText.setText(bleStatus.toString());
                                    break;

                                }
                                case TURN_POWER_ON:
                                case TURN_POWER_OFF:
                                case SET_TIMER:
                                case SET_TIMER_ON_TIME:
                                case SET_TIMER_OFF_TIME:
                                // All six control commands share one branch: the acknowledged
                                // command name is written to oText.
                                case SET_TEMP: {
                                    oText.setText(cmd.toString());
                                    Log.e("cmd", cmd.toString());
                                    break;
                                }
                                case PLUG_ERROR2: {
                                    Log.v("PLUG_ERROR2", "Plug Error");
                                    // Only PLUG_ERROR2 notifies listeners, as event id 3;
                                    // PLUG_ERROR is only logged.
                                    EventBus.getDefault().post(new BleCMDId(3,null));
                                    break;
                                }
                                case PLUG_ERROR:
                                {
                                    Log.v("PLUG_ERROR", "Plug Error");
                                    break;
                                }
                            }
                        }
                    });
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void go2SousVideFragment()
    {
        Log.v(this.getClass().getName(), "go2SousVideFragment");
        // Each navigation helper uses add rather than replace, so every call puts another fragment
        // on top of what is already in frameMain.
        this.getSupportFragmentManager().beginTransaction().add(R.id.frameMain, new SousVideFragment()).commit();
    }

    private void go2TemperatureFragment()
    {
        Log.v(this.getClass().getName(), "go2TemperatureFragment");
        this.getSupportFragmentManager().beginTransaction().add(R.id.frameMain, new TemperatureFragment()).commit();
    }

    private void go2TimingFragment()
    {
        Log.v(this.getClass().getName(), "go2TimingFragment");
        this.getSupportFragmentManager().beginTransaction().add(R.id.frameMain, new TimingFragment()).commit();
    }

    private void go2BluetoothFragment()
    {
        Log.v(this.getClass().getName(), "go2BluetoothFragment");
        this.getSupportFragmentManager().beginTransaction().add(R.id.frameMain, new BluetoothFragment()).commit();
    }

    /**
     * EventBus payload posted with true from OnConnected and false from OnDisconnected.
     */
    public class BleConnectedStatus
    {
        private boolean IsConnected;

        public BleConnectedStatus(boolean isConnected) {
            IsConnected = isConnected;
        }

        public boolean isConnected() {
            return IsConnected;
        }

        public void setConnected(boolean connected) {
            IsConnected = connected;
        }
    }

    /**
     * EventBus payload whose id tells the kind of notice: 1 on ready, 2 with a device status, 3 on
     * PLUG_ERROR2. bleStatus is non-null only for id 2.
     */
    public class BleCMDId
    {
        private int CMDId;
        private BleStatus bleStatus;

        public BleCMDId(int CMDId, BleStatus bleStatus) {
            this.CMDId = CMDId;
            this.bleStatus = bleStatus;
        }

        public int getCMDId()
        {
            return CMDId;
        }

        public void setCMDId(int CMDId) {
            this.CMDId = CMDId;
        }

        public BleStatus getBleStatus() {
            return bleStatus;
        }

        public void setBleStatus(BleStatus bleStatus) {
            this.bleStatus = bleStatus;
        }
    }
}
