/*
 * Lets the user pick a Bluetooth sous-vide plug from a device list, connect to it, and then moves
 * on to the screen that matches what the plug is already doing. Each picked address is saved with
 * a name in a SQLite table, and that name can later be changed. Tapping the device row disconnects
 * and resets the shared setpoints. It then opens a selection dialog and, one second later, starts
 * a scan plus a three-second loop that copies stored names onto the list. Connection results and
 * plug replies arrive as EventBus events, and onEventCMDId walks a chain of status queries, with
 * AppCMD recording which query awaits its reply. A dropped link is retried against SelectAddress a
 * limited number of times, and static fields carry the current device across the new instances of
 * this fragment that the bottom bar receives.
 */
package com.velnetro.sousvide.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetro.sousvide.API.API;
import com.velnetro.sousvide.API.BasicResponse;
import com.velnetro.sousvide.API.Interface;
import com.velnetro.sousvide.Adapter.BleSelect_Adapter;
import com.velnetro.sousvide.InitBottomBar;
import com.velnetro.sousvide.MainActivity;
import com.velnetro.sousvide.R;
import com.velnetro.sousvide.Tools.DBHelper;
import com.velnetro.sousvide.Tools.EditTextOverWrite;
import com.velnetro.sousvide.Tools.LoadingView;
import com.velnetro.sousvide.Tools.Shared;
import com.velnetro.sousvideble.BleController;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothFragment extends Fragment {

    /**
     * Static, so the list outlives each fragment instance; the adapter is built over this same
     * object, so clearing it or renaming entries shows after notifyDataSetChanged.
     */
    public static ArrayList<Ble> bles = new ArrayList<>();
    /**
     * Emptied together with bles before each new scan; nothing else in this class reads or fills
     * it.
     */
    public static ArrayList<String> address = new ArrayList<>();
    /**
     * BleName and BleAddress hold the device currently connected: they are copied from SelectName
     * and SelectAddress only when the connect event arrives, blanked when the user chooses to pick
     * another device, and shown by onCreateView.
     */
    public static String BleName;
    public static String BleAddress;

    /**
     * Created when a device is tapped in the selection dialog; the give-up branch of
     * onEventBleStatus and every routing branch of onEventCMDId dismiss it, so those paths expect
     * a selection to have created it first.
     */
    public static ProgressDialog progressDialog;

    private BleSelect_Adapter adapter;
    private DBHelper dbHelper;

    private RelativeLayout relativeBleSelectBle;
    private TextView txtBleName, txtBleRename;
    private TextView txtBleAddress;
    private Dialog dialog_BleSelect, dialog_BleRename;

    //設備資訊
    private String SelectName;
    /**
     * Target of the pending or last connection; the disconnect handler reconnects to this address,
     * not to BleAddress.
     */
    private String SelectAddress;
    /**
     * Name of the query most recently sent to the plug; the inner switch in onEventCMDId keys on
     * it to decide what a reply means and which query comes next.
     */
    private String AppCMD;

    //延遲
    private Handler mHandler = new Handler();
    /**
     * Runs UpDateDevice, which reposts this same runnable, so one post starts a repeating loop.
     */
    private Runnable runnable;

    private View view;
    /**
     * Counted back presses; once it reaches 2 the process is ended.
     */
    private int close = 0;

    //重新連線的次數
    private int count = 0;

    //鍵盤收起後的返回鍵不計入退出次數
    private boolean IsKeyboardHidden = false;

    private InputMethodManager imm;
    private InitBottomBar initBottomBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The table read and written by the SQLite_ helpers has the same name as this database
        // string resource.
        dbHelper = new DBHelper(getContext(), getString(R.string.DB_SousVide)
                , null
                , 1);

        adapter = new BleSelect_Adapter(getFragmentManager(), getContext(), bles);

        //用來讓UI和背景的設備還有SQLite同步
        runnable = new Runnable() {
            @Override
            public void run() {
                UpDateDevice();
            }
        };

        // Registration here is matched by an unregister in onDestroyView and, earlier, by the
        // routing branches that unregister before replacing this fragment.
        EventBus.getDefault().register(this);

        // Startup gate: only a stored status of "YES" lets the fragment run. CheckAPP then
        // rechecks asynchronously; error code 0 keeps "YES", and any other code stores "NO" and
        // ends the process, so the next start ends at the else branch.
        if (Shared.getStatus(getContext(), "Status").equals("YES")) {
            API.CheckAPP(new Interface.BasicCallback() {
                @Override
                public void callback(BasicResponse result) {
                    if (result.getErrCode() == 0) {
                        Shared.saveStatus(getContext(), "Status", "YES");
                    } else {    // 訊息顯示失敗，會直接結束APP
                        Shared.saveStatus(getContext(), "Status", "NO");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        } else {    //狀態不是YES，直接關閉APP
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bluetooth, container, false);

        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Picks the bottom bar mode from the connection flag and MainActivity's mode flags. If
        // several flags are true the later checks overwrite initBottomBar, so IsTime wins over
        // IsTemp, and IsTemp over IsSousVide.
        if (InitBottomBar.IsConnect) {

            if (!MainActivity.IsSousVide && !MainActivity.IsTemp && !MainActivity.IsTime) {

                initBottomBar = new InitBottomBar(41, view, getFragmentManager(), getContext());
                initBottomBar.setFragment(new BluetoothFragment());

            } else {

                if (MainActivity.IsSousVide) {

                    initBottomBar = new InitBottomBar(11, view, getFragmentManager(), getContext());
                    initBottomBar.setFragment(new BluetoothFragment());
                }

                if (MainActivity.IsTemp) {

                    initBottomBar = new InitBottomBar(21, view, getFragmentManager(), getContext());
                    initBottomBar.setFragment(new BluetoothFragment());
                }

                if (MainActivity.IsTime) {

                    initBottomBar = new InitBottomBar(31, view, getFragmentManager(), getContext());
                    initBottomBar.setFragment(new BluetoothFragment());
                }
            }

        } else {    // 未連線

            initBottomBar = new InitBottomBar(4, view, getFragmentManager(), getContext());
            initBottomBar.setFragment(new BluetoothFragment());
        }

        relativeBleSelectBle = view.findViewById(R.id.relativeBleSelectBle);
        txtBleName = view.findViewById(R.id.txtBleName);
        txtBleAddress = view.findViewById(R.id.txtBleAddress);
        txtBleRename = view.findViewById(R.id.txtBleRename);

        // Shows the last connected device. An empty address label is what the rename button treats
        // as "no device".
        txtBleName.setText(BleName);
        txtBleAddress.setText(BleAddress);
        // A rebuilt page reconnects to the plug it shows when the link drops.
        SelectName = BleName;
        SelectAddress = BleAddress;

        //選擇設備的按鈕
        relativeBleSelectBle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is marked down and the bottom bar reset before the disconnect call, so
                // the screen shows the unconnected mode right away.
                InitBottomBar.IsConnect = false;
                initBottomBar = new InitBottomBar(4, getView(), getFragmentManager(), getContext());
                initBottomBar.setFragment(new BluetoothFragment());

                MainActivity.controller.DisconnectToDevice();   //中斷藍芽連線
                txtBleName.setText("");
                txtBleAddress.setText("");
                BleName = "";
                BleAddress = "";

                //把操作的資料回復初始值
                SousVideFragment.mSetTemp = "---";
                SousVideFragment.mSetTempPosition = 0;
                SousVideFragment.mSetHour = "00";
                SousVideFragment.mSetHourPosition = 0;
                SousVideFragment.mSetMin = "00";
                SousVideFragment.mSetMinPosition = 0;

                TemperatureFragment.mSetTemp = "---";
                TemperatureFragment.mSetTempPosition = 0;

                // Empties the shared list before scanning so the dialog lists only devices found
                // from now on.
                address.clear();
                bles.clear();

                dialog_BleSelect();

                // Scanning and the name-sync loop start one second after the dialog opens.
                // UpDateDevice then repeats every three seconds until a device is chosen, the
                // dialog is backed out of, or the view is destroyed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.controller.ScanForDevices();

                        UpDateDevice();   //UI和背景的設備還有SQLite同步
                    }
                }, 1000);
            }
        });

        //更改設備名稱的按鈕
        txtBleRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Renaming needs a connected device; its address label is the key used to find the
                // stored row.
                if ("".equals(txtBleAddress.getText().toString())) {

                    Toast.makeText(getContext(), "請先選擇要連線的裝置", Toast.LENGTH_SHORT).show();
                } else {

                    dialog_BleRename(txtBleAddress.getText().toString(), txtBleName.getText().toString());
                }
            }
        });

        //要讓編輯框外的區域重戴焦點
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        //雙擊退出的功能
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean r = false;

                // Each press counts once, on release.
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {

                    // A back press that only closed the keyboard (flag set by onKeyboardHidden) is
                    // consumed without counting, and the flag clears so the next press counts.
                    // Example: keyboard closed, then two more presses; the process ends on the
                    // second of those.
                    if (IsKeyboardHidden) {

                        IsKeyboardHidden = false;
                    } else {

                        Toast.makeText(getContext(), "在按一次退出APP", Toast.LENGTH_SHORT).show();

                        close++;

                        if (close >= 2) {

                            android.os.Process.killProcess(android.os.Process.myPid());    //關閉APP
                        }
                    }

                    // Returning true consumes the back key so the activity does not also act on
                    // it.
                    r = true;
                }

                return r;
            }
        });

        return view;
    }

    /**
     * Removing the pending tasks stops the three-second UpDateDevice loop and the scan still to
     * start. Without it the loop would keep running after the view is gone.
     */
    @Override
    public void onDestroyView() {

        EventBus.getDefault().unregister(this);

        mHandler.removeCallbacksAndMessages(null);

        super.onDestroyView();
    }

    //藍芽連線中斷時執行
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBleStatus(MainActivity.BleConnectedStatus status) {

        if (!status.isConnected()) {

            // Retry policy: the first three disconnect events each schedule a reconnect 1.5 s
            // later, with count going 1, 2, 3. The fourth resets count to 0, marks the link down
            // and stops waiting.
            if (count < 3) {
                ++count;

                Log.e("Count", "" + count);

                //除此之外也可以直接使用「mHandler.postDelayed」
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MainActivity.controller.ConnectToDevice(SelectAddress);//再去連回上一次裝置
                    }
                }, 1500);
            } else {

                count = 0;
                InitBottomBar.IsConnect = false;

                progressDialog.dismiss();

                Toast.makeText(getContext(), "裝置斷線，請重新連線!!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    //註冊MainActivity的BleCMDId方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCMDId(MainActivity.BleCMDId CMDId) {

        // Case 1 is the connect event; case 2 is a reply to the query named in AppCMD.
        switch (CMDId.getCMDId()) {

            case 1:
                //連線成功的意義

                BleAddress = SelectAddress;
                BleName = SelectName;

                txtBleAddress.setText(BleAddress);
                txtBleName.setText(BleName);

                // Starts the query chain 1.5 s after connecting by asking for the current time;
                // the reply arrives as a case 2 event.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AppCMD = "CHECK_CURRENT_TIME";
                        MainActivity.controller.Send(BleController.SVCommands.CHECK_CURRENT_TIME, 0);
                    }
                }, 1500);
                break;

            case 2:

                // Chain: plug off leads to the sous-vide screen. Plug on asks for the setting
                // time; mode "TIME" leads to the timing screen. Otherwise it asks for the setting
                // temperature; mode "TEMP" leads to the temperature screen, and anything else to
                // the sous-vide screen.
                switch (AppCMD) {
                    case "CHECK_CURRENT_TIME":

                        if (CMDId.getBleStatus().isPlugOn()) {

                            AppCMD = "CHECK_SETTING_TIME";
                            MainActivity.controller.Send(BleController.SVCommands.CHECK_SETTING_TIME, 0);
                        } else {

                            // With the plug off, the sous-vide screen opens without changing
                            // MainActivity's mode flags.
                            progressDialog.dismiss();
                            // Unregistering before the replace stops further events from reaching
                            // this instance once it hands over.
                            EventBus.getDefault().unregister(BluetoothFragment.this);
                            go2SousVideFragment();
                        }

                        break;

                    case "CHECK_SETTING_TIME":
                        Log.e("Mode1", CMDId.getBleStatus().getMode().toString());

                        // Only the exact mode string "TIME" ends the chain here; on this path the
                        // mode flags are left as they were.
                        if ("TIME".equals(CMDId.getBleStatus().getMode().toString())) {  //只定時

                            progressDialog.dismiss();
                            EventBus.getDefault().unregister(BluetoothFragment.this);
                            go2TimingFragment();
                        } else {

                            AppCMD = "CHECK_SETTING_TEMP";
                            MainActivity.controller.Send(BleController.SVCommands.CHECK_SETTING_TEMP, 0);
                        }

                        break;

                    case "CHECK_SETTING_TEMP":
                        Log.e("Mode2", CMDId.getBleStatus().getMode().toString());

                        if ("TEMP".equals(CMDId.getBleStatus().getMode().toString())) {

                            // The mode flags are set so that exactly one is true; onCreateView
                            // later reads them to choose the bottom bar mode.
                            MainActivity.IsTime = false;
                            MainActivity.IsTemp = true;
                            MainActivity.IsSousVide = false;

                            progressDialog.dismiss();
                            EventBus.getDefault().unregister(BluetoothFragment.this);
                            go2TemperatureFragment();
                        } else {

                            MainActivity.IsTime = false;
                            MainActivity.IsTemp = false;
                            MainActivity.IsSousVide = true;

                            progressDialog.dismiss();
                            EventBus.getDefault().unregister(BluetoothFragment.this);
                            go2SousVideFragment();
                        }

                        break;

                    default:
                        break;
                }

                break;

            default:
                break;
        }
    }


    /*
    * 每三秒更新一次裝置的UI
    */
    private void UpDateDevice() {

        //SQLite
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        //讀取所有資料 SELECT * FROM getString(R.string.DB_SousVide)
        Cursor c = db.query(getString(R.string.DB_SousVide), null, null, null, null, null, null);

        // For each stored row, any list entry with the same address takes the stored name, so a
        // renamed device shows its saved name. With an empty table isAfterLast is already true and
        // the loop is skipped.
        int index_BleAddress, index_Id, index_BleName;

        c.moveToFirst();
        //迴圈讀取每一筆資料
        while (!c.isAfterLast()) {

            //取得欄位內容
            index_Id = c.getColumnIndex("id");
            index_BleAddress = c.getColumnIndex("BleAddress");
            index_BleName = c.getColumnIndex("BleName");

            for (int x = 0; x < bles.size(); x++) {

                if (c.getString(index_BleAddress).equals(bles.get(x).getAddress())) {

                    bles.get(x).setName(c.getString(index_BleName));
                }
            }

            //移到下一筆
            c.moveToNext();
        }
        c.close();

        adapter.notifyDataSetChanged();

        // Reposting at the end keeps the loop running; it stops only when mHandler's callbacks are
        // removed.
        mHandler.postDelayed(runnable, 3000);   //每三秒執行一次Runnable方法
    }


    //更改設備名稱
    private void dialog_BleRename(final String Address, final String Name) {
        //建立Dialog
        dialog_BleRename = new Dialog(getContext());
        //隱藏dialog title
        dialog_BleRename.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //把背景的白角變透明
        dialog_BleRename.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //點選dialog以外的地方時，dialog不會消失
        dialog_BleRename.setCanceledOnTouchOutside(false);

        //連結到dialog_ble_rename畫面
        dialog_BleRename.setContentView(R.layout.dialog_ble_rename);

        final EditTextOverWrite RenameName = dialog_BleRename.findViewById(R.id.editDialogBleRenameName);
        // Lets the back press that closes this field's keyboard be skipped by the exit counter.
        RenameName.setOnKeyboardHidden(onKeyboardHidden);
        RenameName.setText(Name);

        TextView Cancel = dialog_BleRename.findViewById(R.id.txtDialogBleRenameCancel);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel also stops any scan still running before closing the dialog.
                MainActivity.controller.StopScan();
                dialog_BleRename.dismiss();
            }
        });


        TextView Determine = dialog_BleRename.findViewById(R.id.txtDialogBleRenameDetermine);
        Determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //SQLite
                //找到Id
                String Id = SQLite_SelectId(Address);
                // Flag is the number of rows updated. If the address has no stored row, Id is
                // null, which String.valueOf turns into the text "null"; that matches no id, so
                // Flag is 0 and only the failure log runs.
                int Flag = SQLite_Update(Id, RenameName.getText().toString());
                if (Flag > 0) {

                    // The static BleName and the label change only when a row was updated, so the
                    // screen always matches the database.
                    BleName = RenameName.getText().toString();
                    Log.e("SQLite", "名稱變更成功");
                    txtBleName.setText(RenameName.getText().toString());
                } else {

                    Log.e("SQLite", "名稱變更失敗");
                }

                dialog_BleRename.dismiss();
            }
        });

        dialog_BleRename.show();
    }

    private EditTextOverWrite.OnKeyboardHidden onKeyboardHidden = new EditTextOverWrite.OnKeyboardHidden() {

        @Override
        public void onKeyboardHidden() {
            IsKeyboardHidden = true;
            // Gives focus back to the root view so its key listener receives back presses again.
            view.requestFocus();
        }
    };


    //藍芽選擇頁面
    private void dialog_BleSelect() {

        //建立Dialog
        dialog_BleSelect = new Dialog(getContext());
        //隱藏dialog title
        dialog_BleSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //把背景的白角變透明
        dialog_BleSelect.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //點選dialog以外的地方時，dialog不會消失
        dialog_BleSelect.setCanceledOnTouchOutside(false);

        //連結到dialog_ble_select畫面
        dialog_BleSelect.setContentView(R.layout.dialog_ble_select);

        LoadingView view = dialog_BleSelect.findViewById(R.id.imgDeviceLoading);

        RecyclerView recycler = dialog_BleSelect.findViewById(R.id.recyclerDialogBleSelect);

        // A one-column vertical grid, which lays the devices out as a plain list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(gridLayoutManager);
        recycler.setAdapter(adapter);

        adapter.setCallback(new BleSelect_Adapter.BleSelect_AdapterCallback() {
            @Override
            public void setBleSelect(String Address, String Name) {

                dialog_BleSelect.dismiss();
                // Stays up until the connect chain routes to another screen or the reconnect
                // attempts give up.
                progressDialog = ProgressDialog.show(getContext(), "藍芽連線中", "請稍後");

                SelectAddress = Address;
                SelectName = Name;

                // Stopping the scan and the name-sync loop first keeps the list from being
                // refreshed while the connection is made.
                MainActivity.controller.StopScan();
                mHandler.removeCallbacksAndMessages(null);

                //SQLite
                Boolean Select = SQLite_Select(SelectAddress);

                if (Select) {   //true

                    Log.e("SQLite", "有儲存");
                    MainActivity.controller.ConnectToDevice(SelectAddress);
                } else {    //false

                    Log.e("SQLite", "沒有儲存");
                    int Flag = SQLite_Add(SelectAddress, SelectName);
                    if (Flag > 0) {

                        Log.e("SQLite", "儲存成功");
                        MainActivity.controller.ConnectToDevice(SelectAddress);
                    } else {

                        Log.e("SQLite", "儲存失敗");
                        progressDialog.dismiss();
                    }
                }
            }
        });

        //按返回鍵關閉選擇畫面並停止掃描
        dialog_BleSelect.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean r = false;

                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {

                    // Backing out of the dialog ends the scan and the three-second loop, just as
                    // choosing a device does.
                    MainActivity.controller.StopScan();
                    mHandler.removeCallbacksAndMessages(null);
                    dialog_BleSelect.dismiss();
                    r = true;
                }

                return r;
            }
        });

        dialog_BleSelect.show();
    }


    //SQLite查詢
    private Boolean SQLite_Select(String Address) {

        //SQLite
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        //讀取所有資料 SELECT * FROM getString(R.string.DB_SousVide)
        Cursor c = db.query(getString(R.string.DB_SousVide), null, null, null, null, null, null);

        //判斷是否有資料
        Boolean Success;
        // Reads every row and compares BleAddress exactly, returning true at the first match; an
        // empty table gives false.
        if (c.getCount() > 0) {

            Success = false;

            int index_BleAddress, index_Id, index_BleName;

            c.moveToFirst();

            //迴圈讀取每一筆資料
            while (!c.isAfterLast()) {

                //取得欄位內容
                index_Id = c.getColumnIndex("id");
                index_BleAddress = c.getColumnIndex("BleAddress");
                index_BleName = c.getColumnIndex("BleName");

                if (Address.equals(c.getString(index_BleAddress))) {

                    Success = true;
                    break;
                }

                //移到下一筆
                c.moveToNext();
            }
        } else {

            Success = false;
        }
        c.close();

        return Success;
    }

    //SQLite新增
    private int SQLite_Add(String Address, String Name) {

        ContentValues valuesOption = new ContentValues();
        valuesOption.put("BleAddress", Address);    //欄位、內容
        valuesOption.put("BleName", Name);
        // insert returns the new row id, or -1 on failure; the cast to int keeps -1 as the failure
        // value the caller checks.
        long check = dbHelper.getWritableDatabase().insert(getString(R.string.DB_SousVide), null, valuesOption);
        //錯誤檢查，失敗時回傳-1
        return (int) check;
    }

    //SQLite查詢ID
    private String SQLite_SelectId(String Address) {

        // Stays null when no row has this address; otherwise it holds the id text of the first
        // matching row.
        String Id = null;

        //SQLite
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        //讀取所有資料 SELECT * FROM getString(R.string.DB_SousVide)
        Cursor c = db.query(getString(R.string.DB_SousVide), null, null, null, null, null, null);

        int index_BleAddress, index_Id, index_BleName;

        c.moveToFirst();

        //迴圈讀取每一筆資料
        while (!c.isAfterLast()) {

            //取得欄位內容
            index_Id = c.getColumnIndex("id");
            index_BleAddress = c.getColumnIndex("BleAddress");
            index_BleName = c.getColumnIndex("BleName");

            if (Address.equals(c.getString(index_BleAddress))) {

                Id = c.getString(index_Id);
                break;
            }

            //移到下一筆
            c.moveToNext();
        }
        c.close();

        return Id;
    }

    //SQLite更新
    private int SQLite_Update(String Id, String Name) {

        ContentValues valuesOption = new ContentValues();
        valuesOption.put("BleName", Name);
        // Matches on id only, so a row whose id is not found updates nothing and returns 0.
        long check = dbHelper.getWritableDatabase().update(getString(R.string.DB_SousVide), valuesOption, "id = ?", new String[]{String.valueOf(Id)});
        //回傳更新的筆數
        return (int) check;
    }

    private void Sleep600() {

        // Blocks the calling thread for 600 ms; an interruption only prints its stack trace.
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void Sleep1500() {

        // Blocks the calling thread for 1500 ms; an interruption only prints its stack trace.
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /*
    *跳轉到指定頁面方法
    */
    private void go2SousVideFragment() {
        Log.v(this.getClass().getName(), "go2SousVideFragment");
        // commitAllowingStateLoss does not throw if the activity has already saved its state,
        // which matters because these calls come from Bluetooth events. The switch may then be
        // lost if the activity is restored.
        getFragmentManager().beginTransaction()
                .replace(R.id.frameMain, new SousVideFragment())
                .commitAllowingStateLoss();
    }

    private void go2TemperatureFragment() {
        Log.v(this.getClass().getName(), "go2TemperatureFragment");
        getFragmentManager().beginTransaction()
                .replace(R.id.frameMain, new TemperatureFragment())
                .commitAllowingStateLoss();
    }

    private void go2TimingFragment() {
        Log.v(this.getClass().getName(), "go2TimingFragment");
        getFragmentManager().beginTransaction()
                .replace(R.id.frameMain, new TimingFragment())
                .commitAllowingStateLoss();
    }


    /*
    * 藍芽內容
    */
    public static class Ble {

        /**
         * Name can change so UpDateDevice can write the stored name over it; Address is the key
         * compared against the database rows.
         */
        private String Name;
        private String Address;

        public Ble(String name, String address) {
            this.Name = name;
            this.Address = address;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }
    }
}
