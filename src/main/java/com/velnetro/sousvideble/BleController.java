/*
 * Drives a Bluetooth LE device through a single shared controller that GetController creates once
 * and re-points at the latest context, activity, listener and device-name prefix, while also
 * asking for coarse location permission and for Bluetooth to be switched on. ScanForDevices
 * reports each device whose name starts with the prefix, and ConnectToDevice opens a GATT
 * connection whose callback stops scanning, discovers services, takes two characteristics from the
 * fourth service and enables notifications before signalling OnReady. Send writes SVCommands bytes
 * to the write characteristic, and needs the connection and service discovery to have finished
 * first or it only logs a warning. Incoming notifications are matched to a command by their first
 * two bytes, and PLUG_STATUS frames are decoded bit by bit into a BleStatus passed to OnReceive
 * inside an Intent.
 */
package com.velnetro.sousvideble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Class BleController.
 */
public class BleController {

    /**
     * The Enum SVCommands.
     */
    public enum SVCommands {
        /**
         * Each constant holds the bytes that are written or matched, and its first two bytes are
         * unique among the constants; SET_TEMP and SET_TIMER carry two trailing placeholder bytes
         * that Send fills with a value, and PLUG_ERROR holds a single byte.
         */
        CHECK_CURRENT_TIME(new byte[]{0x07, 0x10}), CHECK_CURRENT_TEMP(new byte[]{0x07, 0x11}),
        CHECK_SETTING_TIME(new byte[]{0x07, 0x20}), CHECK_SETTING_TEMP(new byte[]{0x07, 0x21}),
        CHECK_TIMER_OFF_TIME(new byte[]{0x07, 0x22}), SET_TIMER_ON_TIME(new byte[]{0x01, 0x10}),
        SET_TIMER_OFF_TIME(new byte[]{0x01, 0x11}),
        TURN_POWER_OFF(new byte[]{0x05, 0x10}), TURN_POWER_ON(new byte[]{0x05, 0x11}),
        SET_TEMP(new byte[]{0x01, 0x21, 0x00, 0x00}), SET_TIMER(new byte[]{0x01, 0x20, 0x00, 0x00}), PLUG_STATUS(new byte[]{0x03, 0x10}),
        PLUG_ERROR2(new byte[]{0x03, 0x11}), PLUG_ERROR(new byte[]{(byte) 0xFD});

        /**
         * One array per constant, shared by every caller, so the value bytes Send writes into
         * SET_TEMP or SET_TIMER stay there until the next write.
         */
        private byte[] cmd;

        /**
         * Instantiates a new SV commands.
         *
         * @param cmd the cmd
         */
        SVCommands(byte[] cmd) {
            this.cmd = cmd;
        }

        /**
         * Gets the command bytes.
         *
         * @return the command bytes
         */
        public byte[] GetCommandBytes() {
            // Returns the constant's own array rather than a copy, so any change a caller makes
            // persists for later calls.
            return cmd;
        }

        /**
         * Search command.
         *
         * @param input the input
         * @return the SV commands
         */
        public static SVCommands SearchCommand(byte[] input) {
            // Compares the first two bytes of the input with the first two bytes of each constant
            // and returns the match, or null when none matches; for example a notification 03 10
            // C5 2A is cut to 03 10 and yields PLUG_STATUS. A one-byte input can match only the
            // one-byte PLUG_ERROR, and a null input throws.
            SVCommands rValue = null;

            if (input.length > 2) {
                // copyOfRange makes a new array, so the caller's notification bytes are left whole
                // for decoding.
                input = Arrays.copyOfRange(input, 0, 2);
            }
            for (SVCommands cmd : SVCommands.values()) {
                byte[] compare = cmd.cmd;
                if (compare.length > 2) {
                    compare = Arrays.copyOfRange(compare, 0, 2);
                }
                if (Arrays.equals(compare, input)) {
                    rValue = cmd;
                    break;
                }
            }

            return rValue;
        }
    }

    /**
     * The Constant REQUEST_CODE_LOCATION_SETTINGS.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 7003;

    /**
     * The Constant PERMISSIONS_REQUEST_ENABLE_BT.
     */
    public static final int PERMISSIONS_REQUEST_ENABLE_BT = 7002;

    /**
     * The Constant PERMISSIONS_REQUEST_COARSE_LOCATION.
     */
    private static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 7001;

    /**
     * The m controller.
     */
    private static BleController mController = null;

    /**
     * The m interface.
     */
    private static BleControllerInterface mInterface = null;

    /**
     * The m context.
     */
    private static Context mContext = null;

    /**
     * The m activity.
     */
    private static Activity mActivity = null;

    /**
     * The m bt adapter.
     */
    private BluetoothAdapter mBtAdapter;

    /**
     * The m scanner.
     */
    private BluetoothLeScanner mScanner;

    /**
     * The m scan callback.
     */
    private ScanCallback mScanCallback;

    /**
     * The device name.
     */
    private String deviceName = "";

    /**
     * The m gatt.
     */
    private BluetoothGatt mGatt;

    /**
     * The rw characteristic.
     */
    private BluetoothGattCharacteristic rwCharacteristic;

    /**
     * The n characteristic.
     */
    private BluetoothGattCharacteristic nCharacteristic;

    /**
     * Gets the controller.
     *
     * @param DEVICE_NAME           the device name
     * @param context               the context
     * @param callingActivity       the calling activity
     * @param bleControllerInterface the ble controller interface
     * @return the controller
     * @throws BleControllerException the ble controller exception
     */
    public static BleController GetController(String DEVICE_NAME, Context context, Activity callingActivity, BleControllerInterface bleControllerInterface) throws BleControllerException {
        // check parameters
        if (DEVICE_NAME == null || context == null || callingActivity == null) {
            // Thrown before any static field is touched, so a rejected call keeps the previous
            // context, activity and listener.
            throw new BleControllerException("device name, context, or activity cannot be null");
        }

        // create if null
        if (mController == null) {
            // Created once; later calls reuse the same instance, keeping its adapter, scanner,
            // callback and any open connection.
            mController = new BleController();
        }

        // update params
        mContext = context;
        // These static fields are overwritten on every call, so all later callbacks and permission
        // requests go to the most recent activity and listener.
        mActivity = callingActivity;
        mInterface = bleControllerInterface;
        // Used as a name prefix when scan results are checked in onScanResult.
        mController.deviceName = DEVICE_NAME;

        // handle permission
        CheckBlueToothPermission();

        // make sure it's on
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        // The enable prompt is launched on every call, and its result reaches the calling activity
        // with request code 7002; neither this prompt nor the permission request is waited for
        // before returning.
        mActivity.startActivityForResult(enableIntent, PERMISSIONS_REQUEST_ENABLE_BT);

        return mController;
    }

    /**
     * Scan for devices.
     */
    public void ScanForDevices() {
        // The adapter is fetched only here, so ConnectToDevice depends on ScanForDevices having
        // run first.
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        mScanner = mBtAdapter.getBluetoothLeScanner();

        if (mScanCallback == null) {
            // Built once and reused so that StopScan hands stopScan the same callback instance
            // that startScan received.
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    final String dName = result.getDevice().getName();
                    // device starts with the same name
                    if (dName != null && dName.startsWith(deviceName)) {
                        // No deduplication is done here, so the listener can be told about the
                        // same device many times while the scan runs.
                        mInterface.OnDeviceFound(result.getDevice());
                    }
                }
            };
        }

        ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();
        scanFilterBuilder.setDeviceName(deviceName);
        ScanFilter scanFilter = scanFilterBuilder.build();
        ArrayList<ScanFilter> scanFilters = new ArrayList<>();
        scanFilters.add(scanFilter);

        ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
        scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        ScanSettings scanSettings = scanSettingsBuilder.build();

        // With no filters passed, every advertising device reaches onScanResult, and the name
        // prefix check there is what selects devices.
        mScanner.startScan(null, scanSettings, mScanCallback);
    }

    /**
     * Stop scan.
     */
    public void StopScan() {
        // Does nothing if no scan has been started; it is also called automatically once a
        // connection comes up.
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
    }

    /**
     * Connect to device.
     *
     * @param address the address
     */
    public void ConnectToDevice(String address) {
        BluetoothDevice device = mBtAdapter.getRemoteDevice(address);

        // autoConnect is false, and all results arrive in bluetoothGattCallback, where mGatt is
        // stored only after the connected state is reported.
        device.connectGatt(mActivity, false, bluetoothGattCallback);
    }

    /**
     * Disconnect to device.
     */
    public void DisconnectToDevice() {
        // Clearing mGatt makes Send refuse further commands until a new connection is made.
        if (mGatt != null) {
            try {
                mGatt.close();
                mGatt = null;
            } catch (Exception e) {
                Log.e("Exception", "DisconnectToDevice");
            }
        }
    }

    /**
     * Send.
     *
     * @param cmd the cmd
     * @param val the val
     */
    public void Send(SVCommands cmd, int val) {
        // mGatt is set on connection and rwCharacteristic only after service discovery succeeds,
        // so commands sent before both are ready are dropped with a warning.
        if (mGatt != null && rwCharacteristic != null) {
            byte[] byteValue = cmd.GetCommandBytes();

            switch (cmd) {
                case SET_TEMP:
                case SET_TIMER:
                    // ByteBuffer writes big-endian and the int is cut to 16 bits: 600 becomes 02
                    // 58, giving 01 21 02 58 for SET_TEMP, while 70000 keeps only its low bits 11
                    // 70.
                    byte[] valBytes = ByteBuffer.allocate(2).putShort((short) val).array();
                    // Writes into the enum constant's own array, which is what then gets sent.
                    byteValue[2] = valBytes[0];
                    byteValue[3] = valBytes[1];
                    break;
            }

            rwCharacteristic.setValue(byteValue);
            mGatt.writeCharacteristic(rwCharacteristic);

            Log.v(getClass().getName(), "send command " + cmd.toString() + " " + bytes2hex(byteValue));
        } else {
            Log.w(getClass().getName(), "unable to send command");
        }
    }

    /**
     * Check blue tooth permission.
     */
    private static void CheckBlueToothPermission() {
        // Runtime permission requests exist only from API 23; the result arrives in the activity's
        // permission callback with request code 7001, and this method does not wait for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSIONS_REQUEST_COARSE_LOCATION);
            }
        }
    }

    /**
     * Ble call back.
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        /* (non-Javadoc)
         * @see android.bluetooth.BluetoothGattCallback#onServicesDiscovered(android.bluetooth.BluetoothGatt, int)
         */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Index 3 is read below, so at least four services are needed; on failure or fewer
            // services nothing is set up and OnReady never fires.
            if (status != BluetoothGatt.GATT_SUCCESS || gatt.getServices().size() < 4) {
                return;
            }

            // The write and notify characteristics are chosen by position, the first and second
            // characteristic of the fourth service, so this depends on the device's service order.
            rwCharacteristic = gatt.getServices().get(3).getCharacteristics().get(0);
            nCharacteristic = gatt.getServices().get(3).getCharacteristics().get(1);

            // make sure it's ready
            try {
                // Blocks the GATT callback thread for 800 ms before the notification setup starts.
                Thread.sleep(800);
            } catch (Exception ex) {
                Log.e(getClass().getName(), "" + ex.getLocalizedMessage());
            }

            // turn on notifications
            gatt.setCharacteristicNotification(nCharacteristic, true);
            // The first descriptor of the notify characteristic is taken as the one that switches
            // notifications on; its write completes in onDescriptorWrite, which signals OnReady.
            final BluetoothGattDescriptor descriptor = nCharacteristic.getDescriptors().get(0);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // setCharacteristicNotification only enables delivery on the phone side, and this
            // descriptor write asks the device itself to start sending.
            gatt.writeDescriptor(descriptor);
        }

        /* (non-Javadoc)
         * @see android.bluetooth.BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // OnConnected fires before service discovery finishes, so callers should wait for
            // OnReady before using Send.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.v(getClass().getName(), "ble connected");

                mGatt = gatt;
                StopScan();
                mGatt.discoverServices();
                mInterface.OnConnected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.v(getClass().getName(), "ble disconnected");

                // Closing the client and clearing mGatt makes Send refuse commands, while the
                // characteristics from the old connection remain stored until discovery runs
                // again.
                gatt.close();
                mGatt = null;
                mInterface.OnDisconnected();
            }
        }

        /* (non-Javadoc)
         * @see android.bluetooth.BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            Log.v(getClass().getName(), "onCharacteristicRead " + characteristic.getValue()[0]);
        }

        /* (non-Javadoc)
         * @see android.bluetooth.BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        /* (non-Javadoc)
         * @see android.bluetooth.BluetoothGattCallback#onCharacteristicChanged(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic)
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            Log.v(getClass().getName(), "onCharacteristicChanged" + characteristic.getUuid().toString());

            // This array is changed in place later by byte2intAvoid, so the hex logged just below
            // is the only record of the raw bytes.
            byte[] val = characteristic.getValue();

            String valStr = bytes2hex(val);

            Log.v("ble return", valStr);
            // Unknown frames give a null command, and OnReceive is still called, with a null
            // Intent; only PLUG_STATUS frames get an Intent.
            SVCommands cmd = SVCommands.SearchCommand(val);
            Intent i = null;
            if (cmd == SVCommands.PLUG_STATUS) {
                i = new Intent();
                BleStatus status = new BleStatus();

                // Bits 7 and 6 of byte 2 choose the record: 11 set time, 10 set temperature, 01
                // current temperature, 00 current time. For example 0xC5 (1100 0101) is a set-time
                // record, and its bit 5 of 0 selects TNT.
                if (getBit(val[2], 6) == 1 && getBit(val[2], 7) == 1) {
                    Log.v(getClass().getName(), " set time status");

                    status.setStatusType(BleStatus.BleStatusType.SET_TIME);

                    if (getBit(val[2], 5) == 0) {
                        Log.v(getClass().getName(), " temp + time");

                        status.setMode(BleStatus.BleMode.TNT);
                    } else {
                        Log.v(getClass().getName(), " time only");

                        status.setMode(BleStatus.BleMode.TIME);
                    }

                    // The complete marker is checked on the raw bytes, before byte2intAvoid masks
                    // byte 2, so this test must stay ahead of the decoding call.
                    if (val[2] == (byte) 0xFF && val[3] == (byte) 0xFF) {
                        status.setComplete(true);
                    } else {
                        status.setComplete(false);
                    }

                    // Three top bits are cleared and the two bytes read big-endian: C5 2A becomes
                    // 05 2A, which is 1322.
                    int returnVal = byte2intAvoid(val, 2, 3);
                    Log.v(getClass().getName(), " time val: " + returnVal);
                    status.setSetOnTime(returnVal);
                } else if (getBit(val[2], 6) == 0 && getBit(val[2], 7) == 1) {
                    Log.v(getClass().getName(), " set temp status");

                    status.setStatusType(BleStatus.BleStatusType.SET_TEMP);

                    if (getBit(val[2], 5) == 0) {
                        Log.v(getClass().getName(), " temp or temp + time");

                        status.setMode(BleStatus.BleMode.TNT);
                    } else {
                        Log.v(getClass().getName(), " temp only");

                        status.setMode(BleStatus.BleMode.TEMP);
                    }

                    // 0xBF is 1011 1111, a set-temperature record with bit 5 set, so BF FF means
                    // TEMP mode and complete at once.
                    if (val[2] == (byte) 0xBF && val[3] == (byte) 0xFF) {
                        status.setComplete(true);
                    } else {
                        status.setComplete(false);
                    }

                    int returnVal = byte2intAvoid(val, 2, 3);
                    Log.v(getClass().getName(), " temp val: " + returnVal);
                    status.setSetTemp(returnVal);
                } else if (getBit(val[2], 6) == 1 && getBit(val[2], 7) == 0) {
                    Log.v(getClass().getName(), " temp status");

                    status.setStatusType(BleStatus.BleStatusType.TEMP_STATUS);

                    if (getBit(val[2], 5) == 0) {
                        Log.v(getClass().getName(), " temp not reached");

                        status.setTempReached(false);
                    } else {
                        Log.v(getClass().getName(), " temp reached");

                        status.setTempReached(true);
                    }

                    // For 61 90, bits 7 and 6 are 0 and 1 (temperature status), bit 5 is 1
                    // (reached), and masking leaves 01 90, which is 400.
                    int returnVal = byte2intAvoid(val, 2, 3);
                    Log.v(getClass().getName(), " temp val: " + returnVal);
                    status.setCurrentTemp(returnVal);
                } else if (getBit(val[2], 6) == 0 && getBit(val[2], 7) == 0) {
                    Log.v(getClass().getName(), " time status");

                    status.setStatusType(BleStatus.BleStatusType.TIME_STATUS);

                    if (getBit(val[2], 5) == 0) {
                        Log.v(getClass().getName(), " plug off");

                        status.setPlugOn(false);
                    } else {
                        Log.v(getClass().getName(), " plug on");

                        status.setPlugOn(true);
                    }

                    if (getBit(val[2], 4) == 0) {
                        Log.v(getClass().getName(), " rely time off");

                        status.setRelyOnTime(false);
                    } else {
                        Log.v(getClass().getName(), " rely time on");

                        status.setRelyOnTime(true);
                    }

                    // Four bits are masked here because bit 4 holds the relay flag: for 32 58,
                    // plug and relay flags are both on and the value is 02 58, which is 600.
                    int returnVal = byte2intAvoid(val, 2, 4);
                    Log.v(getClass().getName(), " time val: " + returnVal);
                    status.setCurrentTime(returnVal);
                }

                // BleStatus is Serializable, which lets it travel in the Intent under the key
                // "SvStatus".
                i.putExtra("SvStatus", status);
            }

            mInterface.OnReceive(cmd, i);
        }

        /* (non-Javadoc)
         * @see android.bluetooth.BluetoothGattCallback#onDescriptorWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int)
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            // Fires whatever the write status was; the notification descriptor is the only
            // descriptor this class writes.
            mInterface.OnReady();
        }
    };

    /**
     * The t.
     */
    private Thread t = new Thread() {

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Byte2int.
     *
     * @param input the input
     * @param index the index
     * @return the int
     */
    private int byte2int(byte[] input, int index) {
        return ((input[index + 1] & 0xFF) << 8) | (input[index] & 0xFF);
    }

    /**
     * Byte2int avoid.
     *
     * @param input the input
     * @param index the index
     * @param bits  the bits
     * @return the int
     */
    private int byte2intAvoid(byte[] input, int index, int bits) {
        // Clears the top `bits` bits of input[index] in place by clearing bit 8 - i for i from
        // bits down to 1; bits 3 clears bits 7, 6 and 5, leaving a mask of 0x1F.
        for (int i = bits; i > 0; i--) {
            input[index] &= ~(1 << (8 - i));
        }

        // Reads the two bytes big-endian, high byte first, after the flag bits have been removed.
        return ((input[index] & 0xFF) << 8) | (input[index + 1] & 0xFF);
    }

    /**
     * Bytes2hex.
     *
     * @param input the input
     * @return the string
     */
    private String bytes2hex(byte[] input) {
        StringBuilder sb = new StringBuilder();
        for (byte b : input) {
            // A negative byte is formatted as its unsigned value, so 0xFD prints as "FD", giving
            // exactly two uppercase digits per byte.
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }

    /**
     * Gets the bit.
     *
     * @param input    the input
     * @param position the position
     * @return the bit
     */
    private int getBit(byte input, int position) {
        // The byte is sign-extended before the shift, but the lowest bit after shifting is still
        // the requested one: 0xC5 at position 7 gives -1 & 1, which is 1.
        return (input >> position) & 1;
    }
}
