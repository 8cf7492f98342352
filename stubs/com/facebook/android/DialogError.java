// Stand-in for the old Facebook Android SDK's dialog error type.
package com.facebook.android;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
