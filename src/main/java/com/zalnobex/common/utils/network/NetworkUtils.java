/*
 * Queries the device's connectivity: whether the active network is validated, which kind of
 * network is active, what the current Wi-Fi connection looks like, and whether mobile data is on
 * for a SIM slot, which can also be switched. The mobile-data methods look up the subscription for
 * a slot and call hidden TelephonyManager methods by reflection, logging failures through
 * LogUtils. getCurrentWifiInfo fills a WifiInfoBean and turns the integer addresses from WifiInfo
 * and DhcpInfo into dotted text with ipLongToString. No state is kept between calls.
 */
package com.zalnobex.common.utils.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.zalnobex.common.utils.log.LogUtils;

import java.lang.reflect.Method;

/**
 * description : NetworkUtils
 */
public class NetworkUtils {

    /**
     * Return codes of getCurrentNetworkType.
     */
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWOKR_TYPE_MOBILE = 2;
    public static final int NETWOKR_TYPE_OTHER = 3;

    /**
     * 判断网络是否联通
     * 需要权限：android.permission.ACCESS_NETWORK_STATE
     *
     * @return true 有网络;false 无网络
     */
    public static boolean isNetworkAvalible(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        // Null capabilities, as when nothing is active, are reported as no network.
        if (networkCapabilities == null)
            return false;
        // VALIDATED is set only once the system has confirmed the network reaches the internet, so
        // a connected network without that access gives false.
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    @SuppressLint("WrongConstant")
    public static void setNetworkData(Context context, int slotIndex, boolean enable) throws Exception {
        int slotId;
        try {
            // This returns null when the slot has no active SIM; the next line then throws, and the
            // catch logs that and passes it on to the caller.
            SubscriptionInfo subscriptionInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
            slotId = subscriptionInfo.getSubscriptionId();
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A hidden TelephonyManager method reached by reflection. getDeclaredMethod throws
            // NoSuchMethodException if it is absent, which the catch passes on. It is passed the
            // subscription id, not the slot index.
            Method mDataConnEnabledMethod = telephonyService.getClass().getDeclaredMethod(
                    "setDataEnabled", new Class[]{int.class, boolean.class});
            if (null != mDataConnEnabledMethod) {
                mDataConnEnabledMethod.invoke(telephonyService, slotId, enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("setDataEnabled exception" + e);
            throw e;
        }
    }

    @SuppressLint("WrongConstant")
    public static boolean isNetworkDataEnabled(Context context, int slotIndex) throws Exception {
        // Stays false whenever anything below fails.
        boolean isDataEnable = false;
        int slotId;
        try {
            SubscriptionInfo subscriptionInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
            slotId = subscriptionInfo.getSubscriptionId();
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method mDataConnEnabledMethod = telephonyService.getClass().getDeclaredMethod("getDataEnabled", new Class[]{int.class});
            if (null != mDataConnEnabledMethod) {
                // invoke returns an Object, and the cast unboxes it to the reflected method's
                // boolean result.
                isDataEnable = (boolean) mDataConnEnabledMethod.invoke(telephonyService, slotId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike setNetworkData, errors are logged and swallowed: an empty slot and a missing
            // hidden method both return false, so false does not prove that data is off.
            LogUtils.e("isNetworkDataEnabled:" + e);
        }
        return isDataEnable;
    }

    /**
     * 获取当前网络类型
     *
     * @return 0：没有网络   1：WIFI网络   2：移动网络    3：其他网络
     */
    public static int getCurrentNetworkType(Context context) {
        int netType = NETWORK_TYPE_NONE;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
            return netType;
        // An active network that is not available also falls through to NETWORK_TYPE_NONE.
        boolean isAvailable = networkInfo.isAvailable();
        if (isAvailable) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = NETWORK_TYPE_WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = NETWOKR_TYPE_MOBILE;
            } else
                netType = NETWOKR_TYPE_OTHER;
        }
        return netType;
    }

    public static WifiInfoBean getCurrentWifiInfo(Context context) {
        // Starts disconnected with empty strings, so callers get a usable bean even when Wi-Fi is
        // down.
        WifiInfoBean wifiInfoBean = new WifiInfoBean();
        wifiInfoBean.setConnect(false);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // These debug lines run whether or not Wi-Fi is connected.
        LogUtils.d("wifi信息：" + wifiInfo.toString());
        LogUtils.d("wifi名称：" + wifiInfo.getSSID());
        LogUtils.d("wifi ip：" + ipLongToString(wifiInfo.getIpAddress()));
        LogUtils.d("网关IP：" + ipLongToString(dhcpInfo.gateway));
        LogUtils.d("子网掩码：" + ipLongToString(dhcpInfo.netmask));
        //判断wifi连接上
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            wifiInfoBean.setConnect(true);
            // The SSID is stored exactly as getSSID returns it, surrounding quotes included when
            // present.
            wifiInfoBean.setSsid(wifiInfo.getSSID());
            wifiInfoBean.setLocalIp(ipLongToString(wifiInfo.getIpAddress()));
            wifiInfoBean.setGateWayIp(ipLongToString(dhcpInfo.gateway));
        }
        return wifiInfoBean;
    }

    /**
     * Plain value holder; its fields start non-null, so getters give null only if a setter or the
     * full constructor passed one.
     */
    public static class WifiInfoBean {
        private boolean isConnect = false;
        private String ssid = "";
        private String localIp = "";
        private String gateWayIp = "";

        public WifiInfoBean() {
        }

        public WifiInfoBean(boolean isConnect, String ssid, String localIp, String gateWayIp) {
            this.isConnect = isConnect;
            this.ssid = ssid;
            this.localIp = localIp;
            this.gateWayIp = gateWayIp;
        }

        public boolean isConnect() {
            return isConnect;
        }

        public void setConnect(boolean connect) {
            isConnect = connect;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getLocalIp() {
            return localIp;
        }

        public void setLocalIp(String localIp) {
            this.localIp = localIp;
        }

        public String getGateWayIp() {
            return gateWayIp;
        }

        public void setGateWayIp(String gateWayIp) {
            this.gateWayIp = gateWayIp;
        }

        @Override
        public String toString() {
            return "WifiInfoBean{" +
                    "isConnect=" + isConnect +
                    ", ssid='" + ssid + '\'' +
                    ", localIp='" + localIp + '\'' +
                    ", gateWayIp='" + gateWayIp + '\'' +
                    '}';
        }
    }

    /**
     * The int carries the first octet in its lowest byte, so bytes are read low to high:
     * 0x04030201 gives 1.2.3.4.
     */
    public static String ipLongToString(int ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((ip >> 8 & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((ip >> 16 & 0xff)));
        sb.append('.');
        // >> binds tighter than &, and the mask drops the sign bits copied in by the arithmetic
        // shift, so negative ints still give values from 0 to 255.
        sb.append(String.valueOf((ip >> 24 & 0xff)));
        return sb.toString();
    }
}
