/*
 * Receives the finished result of a BaseRequestTask, which may be null.
 */
package com.google.authorize;

public interface HttpRequestResultListener {
	void onGoogleAuthResult(Object result);
}
