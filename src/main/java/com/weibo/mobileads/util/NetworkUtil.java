/*
 * Classifies the active connection in two ways. getNetworkType names the access route: Wi-Fi, a
 * WAP-style mobile APN, or plain mobile. getNetworkGeneration maps the connection to a number: 1
 * for Wi-Fi, 2 to 4 for mobile generations, 0 for an unrecognised mobile subtype and -1 for no
 * usable connection. Both query ConnectivityManager on every call and keep no state.
 */
package com.weibo.mobileads.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class NetworkUtil {

    /**
     * For mobile networks the APN name is checked first, then the proxy and user of the preferred
     * APN row. The first match wins, and anything else ends as GSM.
     */
    public static NetworkType getNetworkType(Context appContext) {
        NetworkType type;
        ConnectivityManager conMan = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            type = NetworkType.UNKNOW;
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE: {
                    String apn = info.getExtraInfo();
                    Cursor cr = null;
                    if (apn != null) {
                        // Lower-cased first, so "CMWAP" and "cmwap" both match.
                        apn = apn.toLowerCase();
                        if (apn.equals("cmwap")) {
                            type = NetworkType.CMWAP;
                            // This break leaves the switch, skipping the APN query and the GSM
                            // default below.
                            break;
                        } else if (apn.equals("3gwap") || apn.equals("uniwap")) {
                            type = NetworkType.UNIWAP;
                            break;
                        }
                    }
                    // Fall back to the preferred APN's proxy and user name
                    try {
                        // Reading the system APN table can be refused or return no rows; any
                        // exception skips to GSM.
                        cr = appContext.getContentResolver().query(
                                Uri.parse("content://telephony/carriers/preferapn"), null,
                                null, null, null);
                        if (cr != null) {
                            // On an empty cursor the getString calls below throw, and the catch
                            // turns that into GSM.
                            cr.moveToFirst();
                            String proxy = cr.getString(cr.getColumnIndex("proxy"));
                            if (proxy != null) {
                                if (proxy.equals("10.0.0.172")) {
                                    type = NetworkType.CMWAP;
                                    // The break runs after the finally block closes the cursor, so
                                    // every exit from the try releases it.
                                    break;
                                } else if (proxy.equals("10.0.0.200")) {
                                    type = NetworkType.CTWAP;
                                    break;
                                }
                            }
                            // A null user column makes toLowerCase throw, which the catch turns
                            // into GSM.
                            String userName = cr.getString(cr.getColumnIndex("user"))
                                    .toLowerCase();
                            if (!TextUtils.isEmpty(userName) && userName.startsWith("ctwap")) {
                                type = NetworkType.CTWAP;
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        // treated as GSM below
                    } finally {
                        if (cr != null) {
                            cr.close();
                        }
                    }
                    // Reached only when no APN name, proxy or user matched.
                    type = NetworkType.GSM;
                }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = NetworkType.WIFI;
                    break;
                // Any transport other than mobile and Wi-Fi is reported as UNKNOW.
                default:
                    type = NetworkType.UNKNOW;
                    break;
            }
        }
        return type;
    }

    public static int getNetworkGeneration(Context paramContext) {
        // The initial 0 is overwritten on every path. -1 covers a missing manager, no active
        // network, no mobile info, or a mobile network that is neither connected nor connecting.
        int generation = 0;
        ConnectivityManager cm = (ConnectivityManager) paramContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            generation = -1;
        } else {
            NetworkInfo activedNetwork = cm.getActiveNetworkInfo();
            if (activedNetwork == null || !(activedNetwork.isAvailable())) {
                generation = -1;
            } else {
                // 先判断是不是WIFI网络
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi != null) {
                    State s = wifi.getState();
                    if (s != null) {
                        if (s == State.CONNECTED || s == State.CONNECTING) {
                            return 1;
                        }
                    }
                }
                // 再判断是不是移动网络
                NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobile == null) {
                    generation = -1;
                    return generation;
                } else {
                    State s = mobile.getState();
                    String name = mobile.getSubtypeName();
                    // stays -1 unless the mobile network is connected or connecting
                    generation = -1;
                    if (s != null) {
                        if (s == State.CONNECTED || s == State.CONNECTING) {
                            // The subtype comes from the active network, while the state check
                            // above uses the mobile network info. For example, an active HSPA link
                            // gives 3, EDGE gives 2 and LTE gives 4.
                            switch (activedNetwork.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    generation = 3;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                generation = 2;
                                break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    generation = 4;
                                    break;
                                default:
                                    // subtypes not listed above are matched by name
                                    if (name.equalsIgnoreCase("TD-SCDMA")
                                                    || name.equalsIgnoreCase("WCDMA") || name
                                                        .equalsIgnoreCase("CDMA2000")) {
                                        generation = 3;
                                    } else {
                                        generation = 0;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return generation;
    }

    /**
     * getNetworkType returns these values; UNKNOW covers both no connection and unrecognised
     * transports.
     */
    public enum NetworkType {
        GSM, CDMA1X, WCDMA3G, CDMA2000, TDCDMA, WIFI, UNKNOW, CMWAP, UNIWAP, CTWAP
    }
}
