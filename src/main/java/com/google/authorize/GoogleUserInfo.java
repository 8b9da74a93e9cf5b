/*
 * Waits in the background on the AccountManager token future passed as the single parameter, then
 * packs the account name, the token and the account type into a JSON object. Any caught failure
 * returns null, which BaseRequestTask passes on to the listener.
 */
package com.google.authorize;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUserInfo extends BaseRequestTask{

	public GoogleUserInfo(HttpRequestResultListener listener) {
		super(listener);
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			AccountManagerFuture<Bundle> mFuture=(AccountManagerFuture<Bundle>) params[0];
			JSONObject object=new JSONObject();
			// Only the first getResult call can wait, for up to 30 seconds; once the future
			// completes, the next two calls return the same Bundle at once.
			object.put("authAccount",mFuture.getResult(30, TimeUnit.SECONDS).getString("authAccount"));
			object.put("authtoken", mFuture.getResult(30, TimeUnit.SECONDS).getString("authtoken"));
			object.put("accountType",mFuture.getResult(30, TimeUnit.SECONDS).getString("accountType"));
			return object;
		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (AuthenticatorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
