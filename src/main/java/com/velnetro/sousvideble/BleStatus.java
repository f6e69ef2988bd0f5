package com.velnetro.sousvideble;

import java.io.Serializable;

/**
 * The Class BleStatus.
 */
public class BleStatus implements Serializable {

	/**
	 * The Enum BleMode.
	 */
	public enum BleMode {
		TIME, TEMP, TNT, UNKNOWN
	}

	/**
	 * The current time.
	 */
	private int currentTime;

	/**
	 * The current temp.
	 */
	private int currentTemp;

	/**
	 * The mode.
	 */
	private BleMode mode = BleMode.UNKNOWN;

	/**
	 * The set on time.
	 */
	private int setOnTime;

	/**
	 * The set off time.
	 */
	private int setOffTime;

	/**
	 * The set temp.
	 */
	private int setTemp;

	/** The status type. */
	private BleStatusType statusType;

	/** The temp reached. */
	private boolean tempReached;

	/** The rely on time. */
	private boolean relyOnTime;

	/** The is plug on. */
	private boolean plugOn;

	/** The complete. */
	private boolean complete;

	/**
	 * The Enum BleStatusType.
	 */
	public enum BleStatusType {
		SET_TIME, SET_TEMP, TIME_STATUS, TEMP_STATUS
	}

	/**
	 * Gets the current time.
	 * 
	 * @return the current time
	 */
	public int getCurrentTime() {
		return currentTime;
	}

	/**
	 * Sets the current time.
	 * 
	 * @param currentTime
	 *            the new current time
	 */
	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * Gets the current temp.
	 * 
	 * @return the current temp
	 */
	public int getCurrentTemp() {
		return currentTemp;
	}

	/**
	 * Sets the current temp.
	 * 
	 * @param currentTemp
	 *            the new current temp
	 */
	public void setCurrentTemp(int currentTemp) {
		this.currentTemp = currentTemp;
	}

	/**
	 * Gets the mode.
	 * 
	 * @return the mode
	 */
	public BleMode getMode() {
		return mode;
	}

	/**
	 * Sets the mode.
	 * 
	 * @param mode
	 *            the new mode
	 */
	public void setMode(BleMode mode) {
		this.mode = mode;
	}

	/**
	 * Checks if is complete.
	 * 
	 * @return true, if is complete
	 */
	public boolean isComplete() {
		return complete;
	}

	/**
	 * Sets the complete.
	 * 
	 * @param complete
	 *            the new complete
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	/**
	 * Gets the sets the on time.
	 * 
	 * @return the sets the on time
	 */
	public int getSetOnTime() {
		return setOnTime;
	}

	/**
	 * Sets the sets the on time.
	 * 
	 * @param setOnTime
	 *            the new sets the on time
	 */
	public void setSetOnTime(int setOnTime) {
		this.setOnTime = setOnTime;
	}

	/**
	 * Gets the sets the off time.
	 * 
	 * @return the sets the off time
	 */
	public int getSetOffTime() {
		return setOffTime;
	}

	/**
	 * Sets the sets the off time.
	 * 
	 * @param setOffTime
	 *            the new sets the off time
	 */
	public void setSetOffTime(int setOffTime) {
		this.setOffTime = setOffTime;
	}

	/**
	 * Gets the sets the temp.
	 * 
	 * @return the sets the temp
	 */
	public int getSetTemp() {
		return setTemp;
	}

	/**
	 * Sets the sets the temp.
	 * 
	 * @param setTemp
	 *            the new sets the temp
	 */
	public void setSetTemp(int setTemp) {
		this.setTemp = setTemp;
	}

	public BleStatusType getStatusType() {
		return statusType;
	}

	public void setStatusType(BleStatusType statusType) {
		this.statusType = statusType;
	}

	public boolean isTempReached() {
		return tempReached;
	}

	public void setTempReached(boolean tempReached) {
		this.tempReached = tempReached;
	}

	public boolean isRelyOnTime() {
		return relyOnTime;
	}

	public void setRelyOnTime(boolean relyOnTime) {
		this.relyOnTime = relyOnTime;
	}

	public boolean isPlugOn() {
		return plugOn;
	}

	public void setPlugOn(boolean plugOn) {
		this.plugOn = plugOn;
	}

	@Override
	public String toString() {
		return "BleStatus{" +
				"currentTime=" + currentTime +
				", currentTemp=" + currentTemp +
				", mode=" + mode +
				", setOnTime=" + setOnTime +
				", setOffTime=" + setOffTime +
				", setTemp=" + setTemp +
				", statusType=" + statusType +
				", tempReached=" + tempReached +
				", relyOnTime=" + relyOnTime +
				", plugOn=" + plugOn +
				", complete=" + complete +
				'}';
	}
}
