/*
 * Stand-in for the Supersonic SDK's SupersonicConfig: whether offerwall credits are reported to
 * the app (client side) rather than to the game's server.
 */
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig instance = new SupersonicConfig();
    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return instance;
    }

    public void setClientSideCallbacks(boolean status) {
        clientSideCallbacks = status;
    }

    public boolean getClientSideCallbacks() {
        return clientSideCallbacks;
    }
}
