// Stand-in for the legacy AdMob SDK: no ad network is reached here.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	public void addTestDevice(String deviceId) {
	}
}
