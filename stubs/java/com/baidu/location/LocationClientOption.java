package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options: whether GPS is used and how often a fix is
 * asked for. The coordinate type is accepted; fixes keep Android's coordinates.
 */
public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * Ignored here; the Baidu SDK converts fixes to this type.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
