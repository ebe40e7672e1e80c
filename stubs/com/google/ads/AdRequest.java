// Stand-in for the ad SDK's AdRequest (the ad service is not rebuilt here): a request carries nothing.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
