/*
 * Reads the Google accounts on the device and asks AccountManager for an OAuth token for the
 * chosen account, then runs GoogleUserInfo to wait for that token in the background. The expected
 * order is getGoogleUserList, then setName, then Login. The Context given to the constructor must
 * be an Activity, because the token request casts it.
 */
package com.google.authorize;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.utils.JOYToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GoogleAuthApp {
	private Context ct;
	private String name;
	/**
	 * Each call to getGoogleUserList appends to this list without clearing it, so calling it twice
	 * lists every name twice.
	 */
	private List<String> list=new ArrayList<String>();
	
	public GoogleAuthApp(Context ct){
		this.ct=ct;
	}
	
	public List<String> getGoogleUserList(Context ct){
		AccountManager mAccountManager = AccountManager.get(ct);
		Account[] mAccounts = mAccountManager.getAccountsByType("com.google");
	    for (Account a : mAccounts) {
	        Log.d("TAG", "getGoogleUserList():" + a.name);	       
	        list.add(a.name);
	    }
		return list;
	}
	    
	public AccountManagerFuture<Bundle> sendAccountManagerFuture(String name){
		String SCOPE="oauth2:https://www.googleapis.com/auth/userinfo.email";
		AccountManagerFuture<Bundle> amf=AccountManager.get(ct).getAuthToken(
			getAccount(name),SCOPE,null,(Activity)ct,null,null);
		return amf;  	
	}
	
	private Account getAccount(String name){
		Account mAccount=null;
	    AccountManager mAccountManager = AccountManager.get(ct);
		Account[] mAccounts = mAccountManager.getAccountsByType("com.google");
		// The loop keeps the last match and returns null when no account has that name; a null
		// name also gives null.
		for (Account a : mAccounts) { 
			if(a.name.equals(name)){
				mAccount =a;
			}
		}
		return mAccount;
	}
	
	/**
	 * Only proceeds when getGoogleUserList has filled the list and the name set through setName is
	 * one of the device's Google accounts.
	 */
	public void Login(HttpRequestResultListener listener){
		if(list!=null){
			if(list.size()>0&&getAccount(name)!=null){
				GoogleUserInfo mGoogleUserInfo=new GoogleUserInfo(listener);
				// The token request starts here on the calling thread, and doInBackground blocks
				// on its result.
				mGoogleUserInfo.execute(sendAccountManagerFuture(name));
			}else{
				JOYToastUtils.showToast(ct, "请输入google账号");
			}
		}else{
			JOYToastUtils.showToast(ct, "请输入google账号");
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
