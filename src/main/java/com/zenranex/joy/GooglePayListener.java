/*
 * Callbacks through which GooglePay reports each asynchronous billing outcome. The boolean marks
 * success, and data arrives as TransInf objects or raw Purchase objects depending on the path.
 */
package com.zenranex.joy;

import com.google.pay.Purchase;

import java.util.ArrayList;
import java.util.List;

public interface GooglePayListener {
    void onGoogleInitFinished(boolean result);
    void onGoogleQuerySkuDetailsFinished(boolean result, TransInf transInf);
    void onGoogleQueryInventoryFinished(boolean result, List<TransInf> transInfList);
    void onGooglePayFinished(boolean result, TransInf transInf);
    void onGoogleQueryAllSkuDetailsFinished(boolean result, List<TransInf> transInfList);
    void onConsumeOrderCallback(boolean result, Purchase purchase);
    void onPayCallback(boolean result, Purchase purchase);
    void requestAllProductCallback(ArrayList<TransInf> transInfList, List<Purchase> purchases);
}
