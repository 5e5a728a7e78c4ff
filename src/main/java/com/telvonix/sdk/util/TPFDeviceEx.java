/*
 * Collects device facts into public static fields and keeps two values in the tpf_sdk shared
 * preferences: a generated install id and the set of user ids that have logged in. init fills the
 * static fields, which hold "" until it runs. saveAccount adds to the account set on each
 * successful login reported through TPFSdk, and checkAccount compares the size of that set with
 * the config's tpf_account_num.
 */
package com.telvonix.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telvonix.sdk.TPFSdk;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Device facts that the SDK reports with its events and logins.
 */
public class TPFDeviceEx {

    private static final String PREFERENCES = "tpf_sdk";
    private static final String KEY_ACCOUNTS = "tpf_accounts";
    private static final String KEY_UID = "tpf_uid";

    public static String tpfUID = "";
    public static String ip = "";
    public static String androidId = "";
    public static String netType = "";

    public static void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        tpfUID = preferences.getString(KEY_UID, null);
        // The id is created only once and then stored, so later inits on the same install reuse
        // it. A random UUID with its four dashes removed gives 32 hex characters.
        if (tpfUID == null) {
            tpfUID = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_UID, tpfUID).apply();
        }
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ip = getIp();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // "none" when there is no active network, otherwise the platform's name for the network
        // type.
        netType = network == null ? "none" : network.getTypeName();
    }

    private static String getIp() {
        try {
            // Returns the first IPv4 address that is not a loopback address, in the order
            // interfaces are listed; "" when there is none or listing fails.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "" where the permission is missing or the platform refuses.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds an account that logged in on this device.
     */
    public static void saveAccount(Context context, String userId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Copies the stored set before adding to it, because the set returned by getStringSet must
        // not be modified.
        Set<String> accounts = new HashSet<>(preferences.getStringSet(KEY_ACCOUNTS, new HashSet<String>()));
        accounts.add(userId);
        preferences.edit().putStringSet(KEY_ACCOUNTS, accounts).apply();
    }

    /**
     * true once the accounts that logged in on this device reach the config's tpf_account_num.
     */
    public static boolean checkAccount(Context context) {
        Integer limit = TPFSdk.getInstance().getTpfConfig().getInt("tpf_account_num");
        int accounts = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getStringSet(KEY_ACCOUNTS, new HashSet<String>()).size();
        // With no limit in the config this is always false. Example: limit 1 and one stored
        // account gives 1 >= 1, which is true.
        return limit != null && accounts >= limit;
    }
}
