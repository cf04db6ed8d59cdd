/*
 * Wraps the telephony, connectivity, Wi-Fi, window and storage services of one Context into device
 * queries: identifiers, SIM details, screen size, storage path, GSM cell data, Wi-Fi signal and
 * network type. The constructor fetches the three system services and reads the IMEI once; later
 * calls use those references. GetNetworkConnType classifies the active connection from the Wi-Fi
 * state or the mobile APN name, and both IsConnectNetWork and Get_Proxy build on its result, with
 * isWap deciding when the system proxy applies. Many getters fall back to "unknown", 0 or null
 * when a service is missing or a call throws.
 */
package com.Android.ShareLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpHost;

/**
 * Apart from mImeiNum, which is read once in the constructor, each query asks the system services
 * again at call time; isEmulator and isWap are static and need no instance.
 */
public class KLD_PhoneManager {

    private TelephonyManager mTelephonyManager = null;
    private ConnectivityManager mConnectivityManager = null;
    private WifiManager mWifiManager = null;

    private String mSdcardpath = null;
    private Context mContext = null;

    private int mSignalStrength = 0; //信号强度
    /**
     * Raw IMEI as the telephony service returns it, or null on an emulator; getImeiNum strips
     * spaces before copying it out.
     */
    public String mImeiNum = null;

    /**
     * Result of GetNetworkConnType: NT_WIFI comes from a connected Wi-Fi network, the carrier
     * kinds and NT_ETHERNET from the mobile APN name, NT_OTHER from an unrecognised APN, and
     * NT_UNKNOWN means nothing is connected or the lookup failed.
     */
    public enum ENUM_NetWork_TYPE {
        // 网络类型
        NT_ETHERNET,
        NT_WIFI,
        NT_CT_WAP,
        NT_CT_NET,
        NT_UNI_WAP,
        NT_UNI_NET,
        NT_UNI_3G_WAP,
        NT_UNI_3G_NET,
        NT_TD_3G_WAP,
        NT_TD_3G_NET,
        NT_GPRS_NET,
        NT_GPRS_WAP,
        NT_OTHER,
        NT_UNKNOWN
    }

    /**
     * The context must be non-null because getSystemService is called on it at once. On an
     * emulator the IMEI read is skipped and mImeiNum stays null.
     */
    public KLD_PhoneManager(Context context) {
        mContext = context;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        IntentFilter netStateIntentFilter = new IntentFilter();
        netStateIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        if (!isEmulator()) {
            mImeiNum = mTelephonyManager.getDeviceId();
        }
    }

    /**
     * True only when Build.MODEL is exactly "sdk" or "google_sdk", case-sensitive; the constructor
     * and Get_Proxy skip device-specific work when it holds.
     */
    public static boolean isEmulator() {
        return (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk"));
    }

    /**
     * Copies the IMEI with all spaces removed as ASCII bytes into the caller's buffer from index
     * 0, with no terminator; e.g. "35 1234" becomes 6 bytes. The buffer must hold at least that
     * many, else arraycopy throws, which is not caught. A null IMEI copies nothing and still
     * returns 0; -1 comes only from an encoding failure.
     */
    public int getImeiNum(byte[] ImeiNum) {
        try {
            byte[] temp;
            if (mImeiNum != null) {
                temp = mImeiNum.replace(" ", "").getBytes("ASCII");
            } else {
                temp = "".getBytes("ASCII");
            }
            System.arraycopy(temp, 0, ImeiNum, 0, temp.length);
            return 0;
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Unlike getImsi, a null or empty result from TelephonyManager is passed through; "unknown" is
     * returned only when the service reference is null.
     */
    public String getSimOperator() {
        String szSimOperator = "unknown";
        /* android 联通：46001 电信：46003 移动：46000 */
        if (mTelephonyManager != null) {
            szSimOperator = mTelephonyManager.getSimOperator();
        }
        return szSimOperator;
    }

    /**
     * Formats the default display size in pixels as "width*height", e.g. "720*1280".
     */
    public String Get_ScreenRate() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenheight = dm.heightPixels;
        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append(screenWidth).append('*').append(screenheight);
        return sbBuilder.toString();
    }

    /**
     * Substitutes "unknown" both for a null IMSI and for a missing service, so callers never get
     * null.
     */
    public String getImsi() {
        String szSubscriberId = "unknown";
        if (mTelephonyManager != null) {
            szSubscriberId = mTelephonyManager.getSubscriberId();
            if (szSubscriberId == null) {
                szSubscriberId = "unknown";
            }
        }
        return szSubscriberId;
    }

    /**
     * Only a null model is replaced; any other value is returned unchanged.
     */
    public String getPhoneModel() {
        String szPhoneModel = Build.MODEL;
        if (szPhoneModel == null) {
            szPhoneModel = "unknown";
        }
        return szPhoneModel;
    }

    /**
     * Only a null release string is replaced; any other value is returned unchanged.
     */
    public String getOSVersion() {
        String szOSVersion = Build.VERSION.RELEASE;
        if (szOSVersion == null) {
            szOSVersion = "unknown";
        }
        return szOSVersion;
    }

    /**
     * Same buffer rules as getImeiNum: with no SIM serial nothing is copied. It returns 0 whenever
     * the telephony service exists, including when the encoding step fails.
     */
    public int getSimSerialNumber(byte[] serialNumber) {
        if (mTelephonyManager != null) {
            try {
                String serial = mTelephonyManager.getSimSerialNumber();
                // For example, a serial "8986 01" is copied as the 6 ASCII bytes of "898601".
                byte[] temp = (serial == null ? "" : serial).replace(" ", "").getBytes("ASCII");
                System.arraycopy(temp, 0, serialNumber, 0, temp.length);
            } catch (java.io.UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns TelephonyManager's SIM_STATE_* constant unchanged, or SIM_STATE_UNKNOWN when the
     * service is missing.
     */
    public int getSimState() {
        int nSimState = TelephonyManager.SIM_STATE_UNKNOWN;
        if (mTelephonyManager != null) {
            nSimState = mTelephonyManager.getSimState();
        }
        return nSimState;
    }

    /**
     * Chooses the external storage root when media is mounted, else the app cache directory; only
     * the cache branch ends with a separator.
     */
    public String Get_PhonePath() {
        String PATH;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            PATH = Get_SDCardPath();
        } else {
            PATH = mContext.getCacheDir().getAbsolutePath() + File.separator;
        }
        return PATH;

    }

    /**
     * Returns the external storage root whether or not it is mounted; Get_PhonePath does the mount
     * check.
     */
    public String Get_SDCardPath() {
        String SDPATH;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            SDPATH = Environment.getExternalStorageDirectory() + "";
        } else {
            SDPATH = Environment.getExternalStorageDirectory().toString();
        }
        return SDPATH;
    }

    /**
     * Any classified connection, NT_OTHER included, counts as online; only NT_UNKNOWN counts as
     * offline.
     */
    public boolean IsConnectNetWork() {
        ENUM_NetWork_TYPE nNetType = GetNetworkConnType();
        return ENUM_NetWork_TYPE.NT_UNKNOWN != nNetType;
    }

    // WAP 网络下取系统默认代理服务器
    public HttpHost Get_Proxy() {
        HttpHost Proxy = null;
        if (!isEmulator()) {
            // Only the five WAP kinds accepted by isWap use the system proxy; NET, Wi-Fi and
            // unknown connections get null.
            if (1 == isWap(GetNetworkConnType())) {
                String szProxyHostnName = android.net.Proxy.getDefaultHost();
                int nProxyPort = android.net.Proxy.getDefaultPort();
                // A missing host or a port of 0 leaves the result null.
                if (szProxyHostnName != null && nProxyPort != 0) {
                    Proxy = new HttpHost(szProxyHostnName, nProxyPort);
                }
            }

        }
        return Proxy;
    }

    /**
     * Wi-Fi wins whenever it is connected, and only otherwise is the mobile network checked. For a
     * connected mobile network the APN name from getExtraInfo is trimmed and compared
     * case-insensitively, e.g. " UNIWAP " gives NT_UNI_WAP and "ctc" gives NT_CT_NET; an
     * unrecognised non-blank name gives NT_OTHER.
     */
    public ENUM_NetWork_TYPE GetNetworkConnType() {
        ENUM_NetWork_TYPE nNetType = ENUM_NetWork_TYPE.NT_UNKNOWN;
        try {
            if (null != mConnectivityManager) {
                NetworkInfo wifiNet = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((null != wifiNet)
                        && (wifiNet.getState() == NetworkInfo.State.CONNECTED)) {
                    nNetType = ENUM_NetWork_TYPE.NT_WIFI;
                } else {
                    NetworkInfo networkInfo = mConnectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if ((null != networkInfo)
                            && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                        String szApn = networkInfo.getExtraInfo();

                        if ((szApn == null) || szApn.equals("") || szApn.equals(" ")) {
                            nNetType = ENUM_NetWork_TYPE.NT_WIFI;
                        } else if (szApn.trim().equalsIgnoreCase("internet")) {
                            nNetType = ENUM_NetWork_TYPE.NT_ETHERNET;
                        } else if (szApn.trim().equalsIgnoreCase("cmnet")) {
                            nNetType = ENUM_NetWork_TYPE.NT_GPRS_NET;
                        } else if (szApn.trim().equalsIgnoreCase("cmwap")) {
                            nNetType = ENUM_NetWork_TYPE.NT_GPRS_WAP;
                        } else if (szApn.trim().equalsIgnoreCase("cmnet")) {
                            nNetType = ENUM_NetWork_TYPE.NT_TD_3G_NET;
                        } else if (szApn.trim().equalsIgnoreCase("cmwap")) {
                            nNetType = ENUM_NetWork_TYPE.NT_TD_3G_WAP;
                        } else if (szApn.trim().equalsIgnoreCase("uninet")) {
                            nNetType = ENUM_NetWork_TYPE.NT_UNI_NET;
                        } else if (szApn.trim().equalsIgnoreCase("uniwap")) {
                            nNetType = ENUM_NetWork_TYPE.NT_UNI_WAP;
                        } else if (szApn.trim().equalsIgnoreCase("3gnet")) {
                            nNetType = ENUM_NetWork_TYPE.NT_UNI_3G_NET;
                        } else if (szApn.trim().equalsIgnoreCase("3gwap")) {
                            nNetType = ENUM_NetWork_TYPE.NT_UNI_3G_WAP;
                        } else if ((szApn.trim().equalsIgnoreCase("ctnet")) || (szApn.trim().equalsIgnoreCase("ctc"))) {
                            nNetType = ENUM_NetWork_TYPE.NT_CT_NET;
                        } else if (szApn.trim().equalsIgnoreCase("ctwap")) {
                            nNetType = ENUM_NetWork_TYPE.NT_CT_WAP;
                        } else {
                            nNetType = ENUM_NetWork_TYPE.NT_OTHER;
                        }

                    }
                }
            }
        } catch (Exception e) {
            // An exception keeps whatever type was set before it, NT_UNKNOWN if none.
            e.printStackTrace();
        }

        return nNetType;
    }

    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        }
    };

    public int getSignalStrength() {
        return mSignalStrength;
    }

    /**
     * Returns 0 when no location is known, the service is missing, or the location is not a
     * GsmCellLocation, in which case the cast throws and is caught.
     */
    public int getGsmCid() {
        int cid = 0;
        if (mTelephonyManager != null) {
            try {
                GsmCellLocation gcl = (GsmCellLocation) mTelephonyManager.getCellLocation();
                if (gcl != null) {
                    cid = gcl.getCid();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cid;
    }

    /**
     * Same path as getGsmCid, but returns the location area code, with the same 0 fallbacks.
     */
    public int getGsmLac() {
        int lac = 0;
        if (mTelephonyManager != null) {
            try {
                GsmCellLocation gcl = (GsmCellLocation) mTelephonyManager.getCellLocation();
                if (gcl != null) {
                    lac = gcl.getLac();
                } else {
                    lac = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lac;
    }

    /**
     * Only the first neighbouring cell is read; an empty list gives 0, and a null list or missing
     * service throws inside the try and also gives 0.
     */
    public int getGsmNBCid() {
        int nbcid = 0;
        try {
            List<NeighboringCellInfo> list = mTelephonyManager.getNeighboringCellInfo();
            NeighboringCellInfo nbinfo = list.isEmpty() ? null : list.get(0);
            if (nbinfo != null) {
                nbcid = nbinfo.getCid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nbcid;
    }

    /**
     * Same selection as getGsmNBCid, returning the first neighbour's RSSI instead of its cell ID,
     * or 0.
     */
    public int getGsmNBRssi() {
        int nbrssi = 0;
        try {
            List<NeighboringCellInfo> list = mTelephonyManager.getNeighboringCellInfo();
            NeighboringCellInfo nbinfo = list.isEmpty() ? null : list.get(0);
            if (nbinfo != null) {
                nbrssi = nbinfo.getRssi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nbrssi;
    }

    public int getServiceState() {
        ServiceState ss = new ServiceState();
        if (ss != null) {
            ss.getOperatorAlphaLong();
            ss.getOperatorNumeric();
        }
        return 0;
    }

    /**
     * Returns 1 for the five WAP kinds and 0 for anything else, null included; Get_Proxy compares
     * the result with 1.
     */
    public static int isWap(ENUM_NetWork_TYPE nNetType) {
        if ((ENUM_NetWork_TYPE.NT_GPRS_WAP == nNetType) || (ENUM_NetWork_TYPE.NT_TD_3G_WAP == nNetType)
                || (ENUM_NetWork_TYPE.NT_UNI_3G_WAP == nNetType) || (ENUM_NetWork_TYPE.NT_CT_WAP == nNetType)
                || (ENUM_NetWork_TYPE.NT_UNI_WAP == nNetType)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Unlike Get_Proxy, this ignores network type and emulator checks and formats the system
     * default proxy as "host:port", e.g. "proxy:80"; a null or empty host or a port of -1 gives
     * null.
     */
    public String getProxy() {
        String Proxy = null;
        String proxyHostnName = android.net.Proxy.getDefaultHost();
        int ProxyPort = android.net.Proxy.getDefaultPort();
        if ((proxyHostnName != null) && !proxyHostnName.equals("") && (ProxyPort != -1)) {
            StringBuilder sbProxyBuilder = new StringBuilder();
            sbProxyBuilder.append(proxyHostnName).append(":").append(ProxyPort);
            Proxy = sbProxyBuilder.toString();
        }
        return Proxy;
    }

    /**
     * Returns null if the Wi-Fi service reference is null or the call throws.
     */
    public WifiInfo GetWifiInfo() {
        WifiInfo m_WifiInfo = null;
        try {
            m_WifiInfo = mWifiManager.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_WifiInfo;
    }

    /**
     * Scales the associated access point's RSSI to 0 to 100, with Wi-Fi off or a null BSSID giving
     * 0. Between -100 and -45 dBm it maps linearly with integer division: -70 becomes
     * (-70+100)*100/55 = 3000/55 = 54, and -46 becomes 98.
     */
    public int getWifiRssi() {
        int nRssi = 0;
        try {

            WifiInfo wInfo = mWifiManager.getConnectionInfo();

            if (!mWifiManager.isWifiEnabled()) {
                nRssi = 0;
            } else {
                String bssidTemp = wInfo.getBSSID();

                if (bssidTemp == null) {
                    nRssi = 0;
                } else {
                    nRssi = wInfo.getRssi();
                    if (nRssi <= -100)// 最差信号极限为-100，否则计算百分百数值出现负数
                    {
                        nRssi = 0;
                    } else if (nRssi >= -45)// 取中间线性计算比较，-45dm为满信号
                    {
                        nRssi = 100;
                    } else {
                        nRssi += 100;
                        nRssi = (nRssi * 100) / 55;// net:-45~-100
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRssi;
    }
}
