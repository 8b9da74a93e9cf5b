/*
 * Callbacks the host app implements: onFinished carries a result code and message, while the other
 * three hand over Google Play product, purchase and consume results.
 */
package com.zenranex.joy;

import com.google.pay.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回情况
 *
 */
public interface JoySdkListener {

    /**
     * 通知接口
     *
     * @param callbackType 接口的回调类型
     * @param message      返回消息
     */
    void onFinished(int callbackType, String message);

    void requestAllProductCallback(ArrayList<TransInf> skuList, List<Purchase> inventory);
    void onPayCallback( boolean result,Purchase purchase);
    void onConsumeOrderCallback( boolean result,Purchase purchase);
}
