/*
 * Gathers device and app details into static fields and substitutes them into tracking URLs.
 * initDeviceInfo fills the statics (device ID, MAC addresses, IP, user agent, timestamp, Android
 * ID), and replaceTrackingFields later reads them to replace __NAME__ placeholders, hashing the
 * IMEI and MAC values with md5Hex. Because replaceTrackingFields only reads the statics, it must
 * run after initDeviceInfo; otherwise it substitutes the defaults or null fallbacks. The instance
 * fields are separate from the statics and are only read by toString.
 */
package cn.garmevio.pageAbout;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

/**
 * 设备信息类
 */
public class PhoneTools {
    public String appName;
    public String appVersion;
    public String manufacturerName;
    public String modelName;
    public String productName;
    public String fingerprint;
    public String basebandVersion;
    public int sysVersion;
    public int phoneType;
    public String networkCountryIso;
    public String networkOperator;
    public String networkOperatorName;
    public String cpuInfo;
    public String networkType;
    public String osVersion;
    public boolean online;
    public String connectTypeName;
    public long freeMem;
    public long totalMem;
    public String md5;
    /**
     * Filled by getDeviceId when READ_PHONE_STATE is granted. It can be null if the telephony
     * service returns none.
     */
    public static String deviceId = "";
    /**
     * Colon-free MAC address. It keeps this twelve-zero default until initWifiMacAddress succeeds.
     */
    public static String wifiMacAddress = "000000000000";
    public static String wifiMacAddressRaw = "000000000000";
    /**
     * Overwritten by getLocalIpAddress whenever a non-loopback IPv4 address is found. Otherwise it
     * stays at loopback.
     */
    public static String ipAddress = "127.0.0.1";
    public static String userAgent;
    /**
     * Set once by initTimestamp, so every __TS__ replacement carries the time of initialisation,
     * not the time of the call.
     */
    public static String timestamp;
    public static String androidId;


    /**
     * Order matters only in that every static used by replaceTrackingFields gets assigned here.
     * The return values of the getters are discarded and their side effects on the statics are
     * what count.
     */
    public static void initDeviceInfo(Context context) {
        getDeviceId(context);
        initWifiMacAddress(context);
        getLocalIpAddress();
        initWifiMacAddressRaw(context);
        initUserAgent(context);
        initTimestamp();
        initAndroidId(context);
    }

    /**
     * Example: " Foo-Bar/Baz " is trimmed to "Foo-Bar/Baz", the separators become "Foo_Bar_Baz",
     * and lowercasing gives "foo_bar_baz". Null or empty input returns null.
     */
    public static String normalizeKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        return key.trim().replace("-", "_").replace(" ", "_").replace("/", "_").toLowerCase();
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        PackageManager pm = context.getPackageManager();

        // The permission is checked through PackageManager so that getDeviceId is only called when
        // the app holds READ_PHONE_STATE. When it is denied, the method returns null and leaves
        // deviceId unchanged.
        int imei_perm = pm.checkPermission(Manifest.permission.READ_PHONE_STATE
                , context.getPackageName());
        if (imei_perm == PackageManager.PERMISSION_GRANTED) {
            try {
                deviceId = tm.getDeviceId();
                return tm.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 初始化 UA（userAgent）
     *
     * @param context
     */
    public static void initUserAgent(Context context) {
        try {
            // userAgentPathKey names the SharedPreferences file and userAgentVluaKey the entry
            // inside it. Once stored, the cached string is reused on later launches.
            SharedPreferences mUserAgentPath = context.getSharedPreferences(userAgentPathKey, Context.MODE_PRIVATE);
            // The WebView default user agent is used when nothing is stored under
            // userAgentVluaKey.
            userAgent = mUserAgentPath.getString(userAgentVluaKey, null);
            if (userAgent == null) {
                WebView mWebView = new WebView(context);
                userAgent = mWebView.getSettings().getUserAgentString();
            }
            // The value is written back even when it was just read. commit() writes synchronously
            // before returning.
            SharedPreferences.Editor editor = mUserAgentPath.edit();
            editor.putString(userAgentVluaKey, userAgent);
            editor.commit();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void initTimestamp() {
        timestamp = String.valueOf(System.currentTimeMillis());
    }

    /**
     * 获取 Android_id
     */
    public static void initAndroidId(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取 wifiMacAddress 需要权限 <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
     *
     * @param context
     */
    public static String initWifiMacAddress(Context context) {
        String macAddress = "000000000000";
        try {
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo mWifiInfo = null;
            if (mWifiManager != null) {
                mWifiInfo = mWifiManager.getConnectionInfo();
            }

            if (mWifiInfo != null) {
                // An empty MAC returns the default without touching wifiMacAddress. A null
                // WifiManager or WifiInfo, however, falls through and stores the default.
                if (TextUtils.isEmpty(mWifiInfo.getMacAddress())) {
                    return macAddress;
                }
                // Example: "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
                macAddress = mWifiInfo.getMacAddress().replace(":", "");  //去掉 ：
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the static field keeps its previous value.
            return macAddress;
        }
        wifiMacAddress = macAddress;
        return macAddress;
    }

    /**
     * 获取网络连接的MAC(未去掉:)
     *
     * @param context
     * @return
     */
    public static String initWifiMacAddressRaw(Context context) {
        String macAddress = "000000000000";
        try {
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo mWifiInfo = null;
            if (mWifiManager != null) {
                mWifiInfo = mWifiManager.getConnectionInfo();
            }

            if (mWifiInfo != null) {
                if (TextUtils.isEmpty(mWifiInfo.getMacAddress())) {
                    return macAddress;
                }
                // Same flow as initWifiMacAddress, but the colons are kept, so __MAC1__ hashes a
                // different string than __MAC__ for the same address.
                macAddress = mWifiInfo.getMacAddress();  //未去掉 ：
            }
        } catch (Exception e) {
            e.printStackTrace();
            return macAddress;
        }
        wifiMacAddressRaw = macAddress;
        return macAddress;
    }

    /**
     * 用设备信息替换 url 里的标识
     *
     * @param originalUrl
     * @return
     */

    public static String replaceTrackingFields(String originalUrl) {
        String tongjiUrl = originalUrl;
        Log.i("PhoneTools", "replaceTongJiField: url = " + tongjiUrl);
        // Each placeholder is replaced everywhere it occurs, using String.replace. A null URL is
        // logged and returned as null.
        if (tongjiUrl != null) {
            if (tongjiUrl.contains("__IP__")) {    //ip地址
                tongjiUrl = tongjiUrl.replace("__IP__", (ipAddress == null ? "0.0.0.0" : ipAddress));
                Log.i("PhoneTools", "replaceTongJiField:  替换__IP__ url = " + tongjiUrl);
            }
            if (tongjiUrl.contains("__IMEI__")) {  //imei号
                // The IMEI is sent as its MD5 hex digest, not raw. The zero string is used only
                // when deviceId is null.
                tongjiUrl = tongjiUrl.replace("__IMEI__", (deviceId == null ? "000000000000000" : md5Hex(deviceId)));
                Log.i("PhoneTools", "replaceTongJiField: __IMEI__ url = " + tongjiUrl);
            }
            if (tongjiUrl.contains("__MAC__")) {   //网络连接Mac地址(去掉 ：)
                tongjiUrl = tongjiUrl.replace("__MAC__", (wifiMacAddress == null ? "00:00:00:00:00:00" : md5Hex(wifiMacAddress)));
                Log.i("PhoneTools", "replaceTongJiField:  替换__MAC__ url = " + tongjiUrl);
            }
            if (tongjiUrl.contains("__MAC1__")) {  //网络连接Mac地址(未去掉 ：)
                tongjiUrl = tongjiUrl.replace("__MAC1__", (wifiMacAddressRaw == null ? "00:00:00:00:00:00" : md5Hex(wifiMacAddressRaw)));
            }
            if (tongjiUrl.contains("__UA__")) {  //UA
                // URLEncoder.encode is needed because the user agent contains spaces and slashes
                // that would break the query string.
                tongjiUrl = tongjiUrl.replace("__UA__", (userAgent == null ? "00:00:00:00:00:00" : URLEncoder.encode(userAgent)));
            }
            if (tongjiUrl.contains("__TS__")) { //timestamp
                tongjiUrl = tongjiUrl.replace("__TS__", (timestamp == null ? "0" : timestamp));
            }
            if (tongjiUrl.contains("__ANDROIDID__")) {   //deviceid替换android_id
                tongjiUrl = tongjiUrl.replace("__ANDROIDID__", (deviceId == null ? "0" : deviceId));
            }
            if (tongjiUrl.contains("__OS__")) {
                // Both branches yield "0", so __OS__ always becomes "0".
                tongjiUrl = tongjiUrl.replace("__OS__", (deviceId == null ? 0 + "" : 0 + ""));//非安卓操作系统暂时替换为0;
            }
            if (tongjiUrl.contains("__AAID__")) {
                tongjiUrl = tongjiUrl.replace("__AAID__", (androidId == null ? "0" : androidId));
            }
        }
        Log.i("PhoneTools", "replaceTongJiField: url2 = " + tongjiUrl);
        return tongjiUrl;
    }

    /**
     * 字符串md5
     *
     * @param srcStr 原字符串
     * @return
     */
    public static String md5Hex(String srcStr) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The digest is taken over UTF-8 bytes. A null srcStr throws NullPointerException,
            // which is not caught here.
            byte[] result = digest.digest(srcStr.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(result.length * 2);
            for (byte b : result) {
                int bt = b & 0xff;
                // Zero-pads single hex digits so each byte gives two characters. Example: byte
                // 0x0a gives bt 10, so "0" is appended and then "a", making "0a". The result is
                // always 32 characters.
                if (bt < 16) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(bt));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取ip地址
     *
     * @return
     */
    public static String getLocalIpAddress() {
        try {
            // The break exits only the inner loop, so each interface can overwrite ipAddress. The
            // address kept is the first qualifying one on the last interface that has any.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAdress = networkInterface.getInetAddresses(); enumIpAdress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAdress.nextElement();
                    // Skips IPv6 addresses and the literal loopback address, so only IPv4
                    // addresses other than loopback qualify.
                    if (!(inetAddress instanceof Inet6Address) && !"127.0.0.1".equals(inetAddress.getHostAddress())) {
                        ipAddress = inetAddress.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            Log.i("yao", "SocketException");
            e.printStackTrace();
        }
        return ipAddress;
    }

    public static String userAgentPathKey = "mUserAgentPath";
    public static String userAgentVluaKey = "user_agent_vlua";

    public static boolean isLargeScreen(Context context) {
        // The mask isolates the screen-size bits of screenLayout. Because the comparison is >=
        // LARGE, both large and xlarge screens return true.
        if ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        } else {
            return false;
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nmMd5 : ").append(md5).append("\n");
        sb.append("mAppName: ").append(appName).append("\n");
        sb.append("mAppVersion : ").append(appVersion).append("\n");
        sb.append("mManufacturerName : ").append(manufacturerName).append("\n");
        sb.append("mProductName : ").append(productName).append("\n");
        sb.append("mModelName : ").append(modelName).append("\n");
        sb.append("mSysVersion : ").append(sysVersion).append("\n");
        sb.append("mOsVersion : ").append(osVersion).append("\n");
        sb.append("mCupInfo : ").append(cpuInfo).append("\n");
        // freeMem and totalMem are printed with an "M" suffix, so they are expected to already be
        // in megabytes.
        sb.append("mFreeMem : ").append(freeMem).append("M").append("\n");
        sb.append("mTotalMem : ").append(totalMem).append("M").append("\n");
        sb.append("mPhoneType : ").append(phoneType).append("\n");
        sb.append("mNetWorkCountryIso : ").append(networkCountryIso).append("\n");
        sb.append("mNetWorkOperator : ").append(networkOperator).append("\n");
        sb.append("mNetWorkOperatorName : ").append(networkOperatorName)
                .append("\n");
        sb.append("mNetWorkType : ").append(networkType).append("\n");
        sb.append("mIsOnLine : ").append(online).append("\n");
        sb.append("mConnectTypeName : ").append(connectTypeName).append("\n");
        sb.append("mBasebandVersion : ").append(basebandVersion).append("\n");
        sb.append("mFingerprint : ").append(fingerprint).append("\n");
        return sb.toString();
    }

}
