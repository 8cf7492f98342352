// Stand-in for the urucas services library: receives the body of a RequestTask.
package com.urucas.services;

public interface RequestTaskHandler {
	public void onSuccess(String result);
	public void onError(String message);
}
