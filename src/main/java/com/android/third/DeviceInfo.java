/*
 * Static helpers that read device identifiers: a network address from the interface list, the
 * Wi-Fi MAC address and the Android ID. The first two catch their failures and answer an empty
 * string instead.
 */
package com.android.third;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceInfo {

    /** The first non-loopback IPv4 address of the device, or "" when it has none. */
    public static String getIP() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4 (IPv6 uses 16 bytes), so IPv6 and loopback entries
                    // are skipped, and the first match in interface order wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The Wi-Fi MAC address, or "" when it can't be read. */
    public static String getWlanMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        // Unlike the other two getters, this one does not fall back to an empty string.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
