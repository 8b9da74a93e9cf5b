/*
 * Callbacks that report the outcome of network steps (init, login, bind, logout, order creation,
 * purchase verification), mostly as a success flag plus any related transaction data.
 */
package com.zenranex.joy;

import java.util.List;

public interface NetHandlerListener {
    void onNetInitFinished(boolean success);
    void onNetLoginFinished(boolean success);
    void onNetBindFinished(boolean success, String response, int accountType);
    void onNetLogOutFinished(boolean success);
    void onNetGooglePayOrderFinished(boolean success, TransInf info);
    void onNetVerifyGooglePayFinished(boolean success, TransInf info);
    void onNetVerifyLeakGooglePayFinished(List<TransInf> infos);
}
