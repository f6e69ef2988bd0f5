package com.velnetro.sousvideble;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

/**
 * The Interface BleControllerInterface.
 */
public interface BleControllerInterface {

	/**
	 * On device found.
	 * 
	 * @param bluetoothDevice
	 *            the bluetooth device
	 */
	public void OnDeviceFound(BluetoothDevice bluetoothDevice);

	/**
	 * On ready, once notifications have been enabled.
	 */
	public void OnReady();

	/**
	 * On connected.
	 */
	public void OnConnected();

	/**
	 * On disconnected.
	 */
	public void OnDisconnected();

	/**
	 * On receive.
	 * 
	 * @param cmd
	 *            the cmd (command) received
	 * @param attach
	 *            the attach (object) received
	 */
	public void OnReceive(BleController.SVCommands cmd, Intent attach);
}
