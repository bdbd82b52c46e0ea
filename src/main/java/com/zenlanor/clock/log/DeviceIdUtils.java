/*
 * Looks up device identifiers: the Wi-Fi MAC address and the Settings.Secure ANDROID_ID. When
 * WifiManager reports no MAC, it falls back to reading the wlan0 address from sysfs through a
 * shell cat.
 */
package com.zenlanor.clock.log;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public final class DeviceIdUtils {

    private static final boolean debug = Logger.DEBUG;

    private static String cachedMac = null;
    private static String cachedWlanAddress = null;
    private static String cachedDeviceId = null;

    public static String getMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo conn = manager.getConnectionInfo();
        String mac = null;
        if (conn != null) {
            mac = conn.getMacAddress();
        }
        // A null or empty MAC from WifiInfo triggers the sysfs read, which may itself return null.
        return TextUtils.isEmpty(mac) ? readWlanAddress() : mac;
    }

    private static String readWlanAddress() {
        String line = "";
        String macAddress = null;
        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Only the first output line is used, trimmed; empty output leaves macAddress null.
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }
            input.close();
            process.destroy();

        } catch (IOException e) {
            // A failed exec or read is swallowed and null is returned; the stack trace prints only
            // when Logger.DEBUG is set.
            if (debug)
                e.printStackTrace();
        }

        return macAddress;
    }

    private static String deviceIdKey = "cy_did";

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
