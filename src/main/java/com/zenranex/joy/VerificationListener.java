package com.zenranex.joy;

public interface VerificationListener {

	/**
	 * 渠道完成相关业务的回调接口
	 *
	 * @param result 业务结果
	 * @param channel 渠道名
	 * @param msg 业务需要传达的数据
	 */
	public void onVerificationFinished(Boolean result, String channel, String msg);
}
