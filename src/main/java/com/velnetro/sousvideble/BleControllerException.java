package com.velnetro.sousvideble;

/**
 * The Class BleControllerException.
 */
public class BleControllerException extends Exception {
    /**
     * Instantiates a new ble controller exception.
     * 
     * @param msg the msg
     */
    public BleControllerException(final String msg) {
        super(msg);
    }
}
