/*
 * Callbacks through which the Facebook wrapper reports init, login, invite, share and Graph query
 * results, as success flags or response text.
 */
package com.zenranex.joy;

public interface FacebookListener {

	public void onFbInitFinished(boolean bInit);

	public void onFbLoginFinished(boolean bLogin); //登陆

	public void onFbInviteFinished(boolean bInvite);
	
	public void onFbSharedFinished(boolean isSuccess, String sourceStr);

	public void onFbGetMyMSGFinished(String response);

	public void onFbGetFriendsMSGFinished(String response);


}
