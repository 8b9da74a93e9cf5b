/*
 * Base task for the Google sign-in flow: a subclass computes a result in the background, and
 * onPostExecute passes that result, which may be null, to the listener on the main thread.
 */
package com.google.authorize;

import android.os.AsyncTask;

public abstract class BaseRequestTask extends AsyncTask<Object, Integer, Object> {
    protected HttpRequestResultListener mInterface;  
  
    public BaseRequestTask(HttpRequestResultListener listener) {  
        mInterface = listener;  
    }  
  
    @Override  
    protected void onPostExecute(Object result) {  
        super.onPostExecute(result);  
        if (mInterface != null) {  
        	mInterface.onGoogleAuthResult(result);  
        }  
    }
}
