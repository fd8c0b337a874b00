package com.teldaria.saverdoctor.mode;

/**
 * One setting of a mode (id is one of ModeStore's option bits). An undefined option is left as it
 * is on the device. After ModeStore.loadSystemState it also knows the device's present value.
 */
public class ModeOption {
	final int id;
	private int value;
	private boolean defined;
	private final boolean visible;
	private boolean systemLoaded;
	private int systemValue;

	ModeOption(int id, int value, boolean defined, boolean visible) {
		this.id = id;
		this.value = value;
		this.defined = defined;
		this.visible = visible;
	}

	public int getIntValue() {
		return value;
	}

	public boolean getBoolValue() {
		return value != 0;
	}

	public void setValue(int value) {
		this.value = value;
		defined = true;
	}

	public boolean isDefined() {
		return defined;
	}

	/** Defines the option as a switch, on or off. */
	public void setDefined(boolean on) {
		setValue(on ? 1 : 0);
	}

	public boolean isVisible() {
		return visible;
	}

	/** True when the mode sets this option to something other than the device's present value. */
	public boolean isNonStandard() {
		return defined && systemLoaded && value != systemValue;
	}

	void setSystemValue(int systemValue) {
		this.systemValue = systemValue;
		systemLoaded = true;
	}
}
