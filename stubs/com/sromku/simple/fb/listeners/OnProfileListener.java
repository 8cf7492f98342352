// Stand-in for the Simple Facebook library's profile listener.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {
	public void onThinking();
	public void onException(Throwable throwable);
	public void onFail(String reason);
	public void onComplete(Profile response);
}
