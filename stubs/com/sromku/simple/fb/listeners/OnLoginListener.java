// Stand-in for the Simple Facebook library's login listener.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {
	public void onLogin();
	public void onNotAcceptingPermissions(Permission.Type type);
	public void onThinking();
	public void onException(Throwable throwable);
	public void onFail(String reason);
}
