// Stand-in for the Baidu location SDK's LocationClientOption: accepted and ignored by the stand-in client.
package com.baidu.location;

/**
 * Every setter discards its value, unlike Baidu's SDK, which stores it.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}
}
