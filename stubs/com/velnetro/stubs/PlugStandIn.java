package com.velnetro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velnetro.sousvideble.BleController.SVCommands;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the sous-vide plug, a Bluetooth LE device that can't be had here. It is not the
 * plug's firmware but a plain model of it, answering through Robolectric's Bluetooth shadows so
 * that the app's own BleController runs unchanged. It reads each write by the command bytes of
 * BleController.SVCommands and works out every answer from its state: the power, the target
 * step, the cooking timer, the on/off schedule and the water, which warms toward the target while
 * the power is on, one step a second. Its clock is the looper's: a test idles it forward.
 */
public class PlugStandIn {
    private static final String NAME = "Charlie08 stand-in";
    public static final String ADDRESS = "C8:08:00:00:00:01";
    /**
     * The answer for a value that is not set.
     */
    private static final int NONE = 8191;
    /**
     * The water's step when the plug is installed: 22.0 C. A lower step is warmer.
     */
    private static final int ROOM = 770;
    private static final long SECOND = 1000;
    private static final int SENSOR_UNPLUGGED = 3072;
    private static final int TARGET_BELOW_WATER = 2048;

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean inRange = true;

    private boolean power;
    private int target = NONE;
    private int water = ROOM;
    private boolean sensorUnplugged;
    /**
     * A SET_TIMER value that the next command takes: an on or off time, else the cooking time.
     */
    private Integer held;
    private int cookTime = NONE;
    private int cookLeft;
    private boolean schedule;
    private int onTime, onLeft, offTime, offLeft;
    private int poweredSeconds;
    private long clock = SystemClock.uptimeMillis();

    /**
     * Makes the plug advertise at ADDRESS and answer connections to it.
     */
    public static PlugStandIn install() {
        PlugStandIn plug = new PlugStandIn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(plug::connect);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0L));
        return plug;
    }

    public boolean isOn() {
        return power;
    }

    public int target() {
        return target;
    }

    /**
     * The temperature sensor comes out of the water: the plug then reads 3072.
     */
    public void unplugSensor() {
        sensorUnplugged = true;
    }

    /**
     * The plug goes out of range: the link drops and no connection reaches it any more.
     */
    public void dropLink() {
        inRange = false;
        final BluetoothGatt lost = gatt;
        main.post(() -> app.onConnectionStateChange(lost, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    private void connect(final BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        if (!inRange) {
            main.postDelayed(() -> app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED), 20);
            return;
        }
        shadowOf(newGatt).setGattCallback(new Link());
        notify = new BluetoothGattCharacteristic(new UUID(2, 0), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(new UUID(3, 0), BluetoothGattDescriptor.PERMISSION_WRITE));
        for (int i = 0; i < 4; i++) {
            final int order = i;
            // the shadow keeps services in a HashSet: fixed hash codes keep them in this order
            BluetoothGattService service = new BluetoothGattService(new UUID(0, i), BluetoothGattService.SERVICE_TYPE_PRIMARY) {
                @Override
                public int hashCode() {
                    return order;
                }
            };
            if (i == 3) {
                service.addCharacteristic(new BluetoothGattCharacteristic(new UUID(1, 0), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
                service.addCharacteristic(notify);
            }
            shadowOf(newGatt).addDiscoverableService(service);
        }
        main.postDelayed(() -> app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED), 20);
    }

    /**
     * Sits between the shadow and the app: answers like a phone does, later and in order.
     */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
            main.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            final byte[] answer = answer(c.getValue());
            main.postDelayed(() -> {
                notify.setValue(answer);
                app.onCharacteristicChanged(g, notify);
            }, 20);
        }
    }

    private static boolean is(byte[] written, SVCommands cmd) {
        return written.length >= 2 && Arrays.equals(Arrays.copyOf(written, 2), Arrays.copyOf(cmd.GetCommandBytes(), 2));
    }

    private byte[] answer(byte[] written) {
        passTime();
        SVCommands cmd = null;
        for (SVCommands each : SVCommands.values()) {
            if (is(written, each)) {
                cmd = each;
            }
        }
        if (cmd == null) {
            return SVCommands.PLUG_ERROR.GetCommandBytes().clone();
        }
        if (held != null && cmd != SVCommands.SET_TIMER_ON_TIME && cmd != SVCommands.SET_TIMER_OFF_TIME) {
            cookTime = held;
            cookLeft = held;
            held = null;
        }
        int value = written.length >= 4 ? ((written[2] & 0xFF) << 8) | (written[3] & 0xFF) : 0;
        switch (cmd) {
            case TURN_POWER_ON:
                if (!power) {
                    power = true;
                    poweredSeconds = 0;
                    cookLeft = cookTime;
                    onLeft = onTime;
                    offLeft = offTime;
                }
                break;
            case TURN_POWER_OFF:
                switchOff();
                break;
            case SET_TEMP:
                target = value;
                break;
            case SET_TIMER:
                held = value;
                break;
            case SET_TIMER_ON_TIME:
            case SET_TIMER_OFF_TIME:
                if (held == null) {
                    return SVCommands.PLUG_ERROR2.GetCommandBytes().clone();
                }
                schedule = true;
                if (cmd == SVCommands.SET_TIMER_ON_TIME) {
                    onTime = onLeft = held;
                } else {
                    offTime = offLeft = held;
                }
                held = null;
                break;
            case CHECK_CURRENT_TIME:
                return status(0, power, schedule && onLeft > 0, Math.min(currentMinutes(), 4095));
            case CHECK_CURRENT_TEMP:
                return status(1, target != NONE && water <= target, false, currentTemp());
            case CHECK_SETTING_TEMP:
                return status(2, target != NONE && !schedule && (cookTime == NONE || cookTime == 0), false, target);
            case CHECK_SETTING_TIME:
                return status(3, target == NONE, false, schedule ? onTime : cookTime);
            case CHECK_TIMER_OFF_TIME:
                return status(3, target == NONE, false, schedule ? offTime : NONE);
            default:
                return SVCommands.PLUG_ERROR.GetCommandBytes().clone();
        }
        return Arrays.copyOf(written, 2);
    }

    private int currentMinutes() {
        if (schedule) {
            return onLeft > 0 ? onLeft : offLeft;
        }
        return cookTime == NONE ? 0 : cookLeft;
    }

    private int currentTemp() {
        if (sensorUnplugged) {
            return SENSOR_UNPLUGGED;
        }
        if (power && target != NONE && target > water) {
            return TARGET_BELOW_WATER;
        }
        return water;
    }

    /**
     * PLUG_STATUS: bits 7-6 of the third byte the type (0 time, 1 temperature, 2 setting
     * temperature, 3 setting time), bit 5 the flag, bit 4 rely-on-time, the value below.
     */
    private static byte[] status(int type, boolean flag, boolean relyOnTime, int value) {
        int high = type << 6 | (flag ? 1 << 5 : 0) | (relyOnTime ? 1 << 4 : 0) | value >> 8;
        byte[] plugStatus = SVCommands.PLUG_STATUS.GetCommandBytes();
        return new byte[]{plugStatus[0], plugStatus[1], (byte) high, (byte) value};
    }

    /**
     * Timers count whole minutes from the power-on; at its end a timer is gone and the power goes
     * off, while the target stays.
     */
    private void passTime() {
        while (SystemClock.uptimeMillis() - clock >= SECOND) {
            clock += SECOND;
            if (!power) {
                continue;
            }
            boolean heating = !(schedule && onLeft > 0);
            if (heating && target != NONE && water > target) {
                water--;
            }
            if (++poweredSeconds % 60 != 0) {
                continue;
            }
            if (schedule) {
                if (onLeft > 0) {
                    onLeft--;
                } else if (offTime > 0 && --offLeft == 0) {
                    power = false;
                    schedule = false;
                }
            } else if (cookTime != NONE && cookTime > 0 && --cookLeft == 0) {
                power = false;
                cookTime = NONE;
            }
        }
    }

    /**
     * TURN_POWER_OFF ends the session: the settings go with it.
     */
    private void switchOff() {
        power = false;
        target = NONE;
        cookTime = NONE;
        held = null;
        schedule = false;
        onTime = onLeft = offTime = offLeft = 0;
    }
}
