/*
 * Collects device identifiers, network, memory, battery and screen details for a Cocos2d-x game,
 * reports some of them over HTTP, and passes others to Lua. init and initActivty must run first,
 * because nearly every method reads the static mContext or mActivity without a null check.
 * Identity flows from getDeviceId to getDeviceIdWithSha1, falling back to getDeviceIdWithRandom;
 * results are cached in a static field and in the "postGameStartStep" preferences file. Broadcast
 * receivers and a ping thread deliver results to retained Lua function handles by posting work to
 * the GL thread with runOnGLThread.
 */
package com.lorvevio.chuangqi.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.lorvevio.chuangqi.api.OasSDKHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class DeviceUtils
{
   /**
    * Set by init and used for preferences, system services, receivers and files; any of those
    * calls made before init throws.
    */
   private static Context mContext = null;
   /**
    * Set by initActivty and needed for runOnGLThread delivery, clipboard access and screen size,
    * so every Lua callback depends on it.
    */
   private static Cocos2dxActivity mActivity = null;
    //电池电量监听回调
    private static int mBatteryLevelHandler = 0;
    //电池状态监听回调
    private static int mBatteryStatusHandler = 0;
    //网络状态监听回调
    private static int mNetworkTypeHandler = 0;
    /**
     * The handle fields above use 0 to mean no Lua function is set; this flag makes the level and
     * status listeners share a single battery receiver.
     */
    private static boolean mInitBatteryListener = false;

    //ping 值回调
    private static int mPingCallbackHandler = 0;
    /**
     * Holds a ping result that arrived while no Lua handler was set; only the latest such result
     * is kept until setPingCallbackHandler delivers and clears it.
     */
    private static String mretPingStr = null;

   /**
    * phone_model and the identifier fields below it are filled as side effects of getDeviceSign
    * and stay empty until it runs.
    */
   private static String phone_model = "";
   private static String imei = "";
   private static String androidid = "";
   private static String serial = "";
   private static String deviceUUID = "";
   /**
    * Copy of getDeviceId taken during getDeviceSign, posted as the devno field.
    */
   private static String ud = "";
   private static String gameVersionInfo = "";
   private static Boolean isFileDeviceExistRandom = false;
   /**
    * hashMap and jsonObj hold the four identifiers as JSON; jsonObj is null until getDeviceSign
    * runs, and getDevicePostContent calls toString on it.
    */
   private static HashMap<String, String> hashMap;
   private static JSONObject jsonObj;
    //全面屏下状态栏高度
    private static int screen_dis = 0;

    //是否开启崩溃信息日志
    private static Boolean CRASH_INFO_OPEN = false;


    public static void init(Context context) {
       mContext = context;
   }

   /**
    * Also applies cutout handling and records the status-bar height that getSpecialPhonePoint
    * returns, so the activity's window must already exist.
    */
   public static void initActivty(Cocos2dxActivity activity){
       mActivity = activity;
       dealFullScreen(mActivity);
   }
    /**
     * Cache for getDeviceId, where null or empty means not yet computed; nothing synchronizes it,
     * so concurrent first calls may each compute it.
     */
    private static String DEVICE_ID = "";
    private static String DEVICE_KEY = "";
    
    /**
     * Runs on a new thread because postHttp blocks on network I/O; the boolean result is ignored,
     * so a failed report is not retried.
     */
    public static void postDeviceData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = getDevicePostContent();
                String url = "http://login.example/liehuo3/index.php/Home/Client/appInit.html?";
                postHttp(url, content);

            }
        }).start();

    }


    /**
     * Sends the first-start event at most once: the preferences flag is written only after an HTTP
     * 200, so a failed send is retried on the next call.
     */
    public static void postGameStartStep() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = mContext.getSharedPreferences("postGameStartStep", Context.MODE_PRIVATE);
                if (preferences.getInt("isPostStep1", 0) == 0)
                {

                    // Values are URL-encoded because postHttp writes the body with writeBytes,
                    // which keeps only the low byte of each char; getDeviceIdWithRandom may create
                    // and store the id as a side effect.
                    String content = "dev_key=" + URLEncoder.encode(getDeviceIdWithRandom()) +
                            "&evt=enter&proplist=step&vallist=0&devno=0&nname=WIFI&channel=" + URLEncoder.encode(OasSDKHelper.getInstance().getChannelId())
                            +"&sub_id="+URLEncoder.encode(OasSDKHelper.getInstance().getSubChannelId())+"&open_id=0&stepCount=1";
                    String url = "http://login.example/liehuo3/index.php/Home/Client/logAppEvent";

                    if (!postHttp(url, content)) {
                        return;
                    }
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putInt("isPostStep1", 1);
                    // commit writes synchronously, which is acceptable here because this code runs
                    // on the worker thread.
                    edit.commit();
                    Log.e("chuanqi", " postGameStartStep content = " + content);
                }

            }
        }).start();

    }

    /**
     * Blocking POST of an already form-encoded body, so it must run off the main thread, where
     * Android rejects network I/O. It returns true only for status 200; any other status or any
     * exception (bad URL, connect or write failure) gives false.
     */
    public static boolean postHttp(String url, String content) {
        URL httpurl = null;
        try {
            httpurl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) httpurl.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setInstanceFollowRedirects(true);
            con.connect();
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.writeBytes(content);
            dos.flush();
            dos.close();
            // getResponseCode waits for the server's reply, so this is where the call blocks until
            // the exchange completes.
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                Log.e("chuanqi", " postHttp HTTP_OK code = " + code);
                Log.e("chuanqi", " postHttp HTTP_OK url = " + url);
                Log.e("chuanqi", " postHttp HTTP_OK content = " + content);
            } else {
                Log.e("chuanqi", " postHttp ERROR code = " + code);
                Log.e("chuanqi", " postHttp ERROR url = " + url);
                Log.e("chuanqi", " postHttp ERROR content = " + content);
            }
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * Replaces the content of an app-private file with str; I/O errors are only logged, and the
     * finally block closes the writer even when the write fails.
     */
    private static void saveFile(String str, String fileName) {
        //通过MODE_PRIVATE方式，可以将指定的内容覆盖写入文件中
        BufferedWriter writer = null;
        try {
            FileOutputStream out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(str);
            //打印存储路径
            String filePath = mContext.getFilesDir().getPath() + "/" + fileName;
            Log.e("chuanqi", " saveFile filePath =  " + filePath);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the init report body. getDeviceSign must run before the string is built, because it
     * refreshes ud, jsonObj and phone_model; moving it later would post stale values or hit a null
     * jsonObj.
     */
    public static String getDevicePostContent() {
        int ntype = getAPNType();
        String nname = "";
        // nname is "4G" for any mobile network, the SSID for Wi-Fi, and empty for every other
        // case.
        if (ntype == 2) {
            nname = "4G";
        } else if (ntype == 1) {
            nname = getWifiSSID();
        }
        String sign = getDeviceSign();
        // Same fields in the same order as signStr in getDeviceSign, but URL-encoded here, with
        // sub_id appended outside the signed part.
        String content = "channel=" + URLEncoder.encode(OasSDKHelper.getInstance().getChannelId()) +
                "&devno=" + URLEncoder.encode(ud) +
                "&devsource=" + URLEncoder.encode(jsonObj.toString()) +
                "&nname=" + URLEncoder.encode(nname) +
                "&ntype=" + URLEncoder.encode(String.valueOf(ntype)) +
                "&phone_model=" + URLEncoder.encode(phone_model) +
                "&type=" + URLEncoder.encode("android") +
                "&sign=" + URLEncoder.encode(sign)+
                "&sub_id="+URLEncoder.encode(OasSDKHelper.getInstance().getSubChannelId());
        return content;
    }

    /**
     * Gathers the identifiers into the shared statics, then returns the lowercase MD5 hex of the
     * unencoded field string plus a fixed suffix. Field order and the raw, unencoded values decide
     * the signature, so they must stay in step with getDevicePostContent.
     */
    public static String getDeviceSign() {
        int ntype = getAPNType();
        phone_model = getDeviceModel();
        imei = getIMEI();
        androidid = getAndroidId();
        serial = getSERIAL();
        deviceUUID = getDeviceUUID();
        // Removing the dashes turns a 36-character UUID string into 32 hex characters.
        deviceUUID = deviceUUID.replace("-", "");
        ud = getDeviceId();
        String nname = "";
        if (ntype == 2) {
            nname = "4G";
        } else if (ntype == 1) {
            nname = getWifiSSID();
        }
        hashMap = new HashMap<String, String>();
        hashMap.put("imei", imei);
        hashMap.put("androidid", androidid);
        hashMap.put("serial", serial);
        hashMap.put("deviceUUID", deviceUUID);
        // The same jsonObj text feeds both the signature and the posted devsource, so the two
        // always agree, whatever key order HashMap iteration gives.
        jsonObj = new JSONObject(hashMap);
        String signStr = "channel=" + OasSDKHelper.getInstance().getChannelId() +
                "&devno=" + ud +
                "&devsource=" + jsonObj.toString() +
                "&nname=" + nname +
                "&ntype=" + ntype +
                "&phone_model=" + phone_model +
                "&type=" + "android" +
                "YOUR_SIGN_KEY";
        String sign = stringToMD5(signStr);
        Log.e("chuanqi", " getDeviceSign sign = " + sign);
        return sign;
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null if the algorithm
     * or charset is unavailable.
     */
    public static String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
        for (byte secretByte : secretBytes) {
            // Masking turns a signed byte into 0..255, so (byte)-6 becomes 250, written "fa";
            // values under 16 get a leading zero, so 0x0a gives "0a" and each byte stays two
            // characters.
            int i = secretByte & 0xff;
            if (i < 0x10) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(i));
        }
        return md5code.toString();
    }

    /**
     * On API 27 it reads the active network's extra info; on API 26 or lower, and on API 28, it
     * asks WifiManager; on any other level it returns the literal default.
     */
    private static String getWifiSSID() {
        String ssId = "WIFISSID";
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion == Build.VERSION_CODES.O_MR1) {
            ConnectivityManager manager = (ConnectivityManager)mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo.isConnected()) {
                if (networkInfo.getExtraInfo() != null) {
                    ssId = networkInfo.getExtraInfo();
                }
            }

        } else if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.O || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            //android P 都走这里
            WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            ssId = wifiInfo.getSSID();
            Log.e("chuanqi wifiInfo", wifiInfo.toString());
        }
        Log.e("chuanqi  WifiSsid = ", ssId);
        return ssId;
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile, and 0 for no network or any other type, ethernet
     * included; the network listener uses different codes (3 for none, 0 for ethernet).
     */
    public static int getAPNType()
    {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null)
        {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI)
        {
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE)
        {
            netType = 2;
        }
        return netType;
    }



    /**
     * 尝试保存设备唯一标识
     */
    public static void trySaveDeviceIdWithRandom()
    {
        // Returns early unless a random id is already stored in preferences; the external file is
        // written only when the directory did not exist and had to be created.
        SharedPreferences sp = mContext.getSharedPreferences("postGameStartStep", Context.MODE_PRIVATE);
        String retRandomDeviceIdStr = sp.getString("deviceIdWithRandom", "");
        if (retRandomDeviceIdStr.equals("")){
            return;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdirs();
            // 文件不存在
            String filePath = path + ".random.sign";
            File myFile = new File(filePath);
            FileOutputStream out;
            try
            {
                out = new FileOutputStream(myFile);
                out.write(retRandomDeviceIdStr.getBytes());
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    

    /**
     * 采用随机数的方案
     *
     * @return 设备随机ID
     */
    public static String getDeviceIdWithRandom()
    {
        // Returns the cached id from preferences when one exists. Otherwise it picks a seed: with
        // both storage permissions it reuses or creates a seed file on external storage, and
        // without them it uses a fresh random UUID, so the id changes on each call until one is
        // cached. The seed then goes through UUID packing, dash removal and SHA-1, and the result
        // is saved and returned as 40 uppercase hex characters.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("postGameStartStep", Context.MODE_PRIVATE);
        String retRandomDeviceIdStr = sharedPreferences.getString("deviceIdWithRandom", "");
        if (!retRandomDeviceIdStr.equals("")){
            Log.e("chuanqi", " 使用sharedPreferences存储数据 方案二组合ID  =  " + retRandomDeviceIdStr);
            return retRandomDeviceIdStr;
        }else{
            boolean isRead = (ContextCompat.checkSelfPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
            boolean isWrite = (ContextCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
            String randomId = "";
            if (isRead && isWrite)
            {
                Log.e("chuanqi", "  getDeviceIdWithRandom  isRead && isWrite ");
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
                File file = new File(path);
                if (!file.exists())
                {
                    file.mkdirs();
                }
                String filePath = path + ".random.sign";
                File myFile = new File(filePath);
                // An empty file counts as missing and is overwritten with a new UUID seed.
                if (!myFile.exists() || myFile.length() == 0)
                {
                    // 文件不存在或为空
                    randomId = UUID.randomUUID().toString();
                    FileOutputStream out;
                    try
                    {
                        out = new FileOutputStream(myFile);
                        out.write(randomId.getBytes());
                        out.close();
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // 文件存在
                    FileInputStream in;
                    try
                    {
                        in = new FileInputStream(myFile);
                        BufferedReader br = new BufferedReader(new InputStreamReader(in));

                        // Only the first line of the file is used as the seed.
                        randomId = br.readLine();
                        br.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                randomId = UUID.randomUUID().toString();
            }

            // Both UUID halves come from 32-bit String.hashCode values widened to long, so the id
            // depends only on those two ints; because dashes are removed first, the seeds "a-b"
            // and "ab" give the same id.
            UUID deviceUuid = new UUID("20150329".hashCode(), randomId.replace("-", "").hashCode());
            String randomDeviceIdStr = deviceUuid.toString();
            // After dash removal a UUID string is always 32 hex characters, so the length check
            // below passes.
            randomDeviceIdStr = randomDeviceIdStr.replace("-", "");
            if (randomDeviceIdStr.length() > 0)
            {
                try
                {
                    byte[] wbytes = getHashByString(randomDeviceIdStr);
                    String retRandomDeviceIdStr2 =  bytesToHex(wbytes);

                    // 哈希结果如果不为空
                    if (retRandomDeviceIdStr2.length() > 0)
                    {
                        Log.e("chuanqi", "方案二组合ID  =  " + retRandomDeviceIdStr2);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("deviceIdWithRandom", retRandomDeviceIdStr2);
                        edit.commit();
                        return retRandomDeviceIdStr2;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            return "unknown";
        }

    }

    /**
     * 采用IMEI + ANDROID_ID + SERIAL + DeviceUUID的方案
     *
     * @return 设备的唯一ID
     */
    public static String getDeviceIdWithSha1()
    {
        // Joins the non-empty parts with "|", for example
        // imeiValue|androidIdValue|serialValue|uuidHex, then returns the SHA-1 as 40 uppercase hex
        // characters. It falls back to the random scheme only when every part is empty or hashing
        // yields nothing; caching is left to getDeviceId.
        String deviceIdN1 = getIMEI();
        String deviceIdN2 = getAndroidId();

        String deviceIdN3 = getSERIAL();
        String deviceIdN4 = getDeviceUUID();
        deviceIdN4 = deviceIdN4.replace("-", "");

        StringBuilder deviceId = new StringBuilder();
        // TelephonyManager can return null, so each part is checked for both null and empty.
        if (deviceIdN1 != null && deviceIdN1.length() > 0)
        {
            deviceId.append(deviceIdN1).append("|");
        }
        if (deviceIdN2 != null && deviceIdN2.length() > 0)
        {
            deviceId.append(deviceIdN2).append("|");
        }
        if (deviceIdN3 != null && deviceIdN3.length() > 0)
        {
            deviceId.append(deviceIdN3).append("|");
        }
        if (deviceIdN4 != null && deviceIdN4.length() > 0)
        {
            deviceId.append(deviceIdN4);
        }

        String idStr = deviceId.toString();
        if (idStr.length() > 0) {
            try {
                byte[] wbytes = getHashByString(idStr);
                String retIdStr = bytesToHex(wbytes);
                if (retIdStr.length() > 0) {
                    Log.e("chuanqi", " 方案一组合ID  =  " + retIdStr);
                    return retIdStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getDeviceIdWithRandom();
    }

    

    /**
     * 获取设备的唯一ID
     *
     * @return 设备的唯一ID
     */
    public static String getDeviceId()
    {
        // Computes the id once per process; later calls return the stored value.
        if (DEVICE_ID == null || DEVICE_ID.equals(""))
        {
            DEVICE_ID = getDeviceIdWithSha1();
            Log.e("chuanqi", " 最终的设配ID  ====>" + DEVICE_ID);
        }
        return DEVICE_ID;
    }

    /**
     * 通过设备管理器获取设备IMEI
     */
    private static String getIMEI()
    {
            try
            {
                // Any exception, such as the SecurityException thrown without phone-state
                // permission, yields "", and the composite id then leaves this part out.
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getDeviceId();
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
        return "";
    }

    /**
     * 获取Android ID
     */
    private static String getAndroidId()
    {
            try
            {
                return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        return "";
    }

    /**
     * 获取设备的硬件序列号
     */
    private static String getSERIAL()
    {

            try
            {
                // Any failure yields "", so the composite id skips the serial.
                return Build.SERIAL;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        return "";
    }

    /**
     * 获取设备的UUID
     */
    private static String getDeviceUUID()
    {

            try
            {
             // The fixed prefix is followed by one digit per build property, each being that
             // property's length mod 10; a 7-character BOARD adds "7" and a 12-character MODEL
             // adds "2". The string's hashCode fills the high half and SERIAL's hashCode the low
             // half, so devices with equal lengths and serials get the same value.
             String longId = "20150329";
             String m_szDevIDShort = longId + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                     (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) +
                     (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
             UUID uuid = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode());
             return uuid.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        return "";
    }

    
    /**
     * 对字符串进行SHA1哈希，这个哈希会有极小的概率穿透
     *
     * @param string 字符串
     * @return 哈希结果
     */
    private static byte[] getHashByString(String string)
    {
        // Returns the 20-byte SHA-1 of the UTF-8 bytes; any exception is swallowed and an empty
        // array is returned, which callers detect as an empty hex string.
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.update(string.getBytes("UTF-8"));
            return messageDigest.digest();
        }
        catch (Exception e)
        {
        }
        return "".getBytes();
    }

    /**
     * byte转十六进制字符串
     */
    private static String bytesToHex(byte[] array)
    {
        // Writes two hex digits per byte, so {0x0a, 0xff} becomes "0AFF"; a fixed locale keeps the
        // uppercasing independent of the device default.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; ++i)
        {
            String temp = Integer.toHexString(array[i] & 0xFF);
            if (temp.length() == 1)
            {
                sb.append("0");
            }
            sb.append(temp);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }


    /**
     * One receiver serves both battery handlers and checks on each broadcast which handles are
     * set. Handler fields are read again inside each Runnable, so a handler replaced in between
     * receives the value.
     */
    private static void initBatteryListener() {
        //电量改变广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        BroadcastReceiver receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
               if (mBatteryLevelHandler != 0 ) {
                    // Integer division makes level 45 of scale 100 give 45 and level 3 of scale 5
                    // give 60; missing extras default to 100.
                    final int level = intent.getIntExtra("level", 100);
                    final int scale = intent.getIntExtra("scale", 100);
                    DeviceUtils.mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                    mBatteryLevelHandler, "{\"per\":" + (level * 100/scale) + "}");
                        }
                    });
                }
                if (mBatteryStatusHandler != 0 ) {
                    // Only the charging state maps to 2; full, discharging and unknown all send 1.
                    final int status = intent.getIntExtra("status", 0) == BatteryManager.BATTERY_STATUS_CHARGING ? 2: 1;
                    DeviceUtils.mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                    mBatteryStatusHandler, "{\"status\":" + status + "}");
                        }
                    });
                }
            }
        };
        mContext.registerReceiver(receiver, intentFilter);
        mInitBatteryListener = true;
    }
    /**
     * The first registration installs the shared receiver if needed, and later ones release the
     * previous handle; the new handle is retained so the bridge keeps it alive until it is
     * replaced.
     */
    public static void setBatteryLevelListener(int fn) {
        int oldFn = mBatteryLevelHandler;
        if (oldFn == 0) {
            if (!mInitBatteryListener) {
                initBatteryListener();
            }
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(oldFn);
        }
        mBatteryLevelHandler = fn;
        Cocos2dxLuaJavaBridge.retainLuaFunction(fn);
    }
    /**
     * Does the same as setBatteryLevelListener for the status callback, sharing its receiver
     * through mInitBatteryListener.
     */
    public static void setBatteryStatusListener(int fn) {
        int oldFn = mBatteryStatusHandler;
        if (oldFn == 0) {
            if (!mInitBatteryListener) {
                initBatteryListener();
            }
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(oldFn);
        }
        mBatteryStatusHandler = fn;
        Cocos2dxLuaJavaBridge.retainLuaFunction(fn);
    }

    /**
     * Sends 1 for Wi-Fi, 2 for mobile, 0 for ethernet, and 3 for no network, an unavailable
     * network, or any other type.
     */
    private static void initNetworkListener() {
        //网络改变广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    int type = 3;
                    if (networkInfo == null || !networkInfo.isAvailable()) {
                        type = 3;
                    } else {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            type = 1;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            type = 0;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            type = 2;
                        }
                    }
                    final int luaType = type;
                    // Broadcasts arrive on the main thread, so the Lua call is posted to the GL
                    // thread, where mNetworkTypeHandler is read when the Runnable runs.
                    DeviceUtils.mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                    mNetworkTypeHandler, "{\"type\":" + luaType + "}");
                        }
                    });
                }
            }
        };
        mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * A receiver is registered only when the previous handle is 0, as on the first call; later
     * calls just swap the retained Lua handle.
     */
    public static void setNetworkTypeListener(int fn) {
        int oldFn = mNetworkTypeHandler;
        if (oldFn == 0) {
            initNetworkListener();
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(oldFn);
        }
        mNetworkTypeHandler = fn;
        Cocos2dxLuaJavaBridge.retainLuaFunction(fn);
    }

    /**
     * Converts available bytes to whole MiB with truncation, so 3,221,225,472 bytes gives 3072.
     */
    public static int getFreeMemory() {
        ActivityManager activityManager=(ActivityManager) mContext
        .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return (int)(memoryInfo.availMem/1024.0/1024.0);
    }

    /**
     * Converts total memory in bytes to whole MiB the same way as getFreeMemory.
     */
    public static int getTotalMemory() {
        ActivityManager activityManager=(ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return (int)(memoryInfo.totalMem/1024.0/1024.0);
    }

    public static String getOSVersion(){
        Log.e("chuanqi","getOSVersion====>"+android.os.Build.VERSION.RELEASE);
        return android.os.Build.VERSION.RELEASE;
    }

    public static Boolean getZwCrashInfoLogIsOpen(){
        Log.e("chuanqi","getZwCrashInfoLogIsOpen====>"+CRASH_INFO_OPEN);
        return CRASH_INFO_OPEN;
    }

    public static void setZwCrashInfoLogIsOpen(boolean isOpen){
        Log.e("chuanqi","setZwCrashInfoLogIsOpen====>"+isOpen);
        CRASH_INFO_OPEN = isOpen;
    }

    public static String getDeviceModel(){
        // Manufacturer and model joined by a space; getDeviceSign stores this as phone_model.
        String phoneModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        Log.e("chuanqi","getDeviceModel==>"+phoneModel);
        return phoneModel;
    }


    public static void copyStr(String label) {
        Log.e("chuanqi","copyStr==>"+label);
        // Uses the fixed clip label "Label", and needs mActivity to be set.
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", label);
        cmb.setPrimaryClip(clip);
    }

    public static String getCopyStr() {
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cmb.getPrimaryClip();
        // 剪贴板为空时返回空字符串
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }


    /**
     * Only on API 28 and later, it lets content extend into the display-cutout area on short edges
     * and stores the system status_bar_height in pixels in screen_dis. On older versions, or when
     * the resource is missing, screen_dis stays 0.
     */
    private static void dealFullScreen(Activity fullscreenActivity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            Window window = fullscreenActivity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);

            // getIdentifier returns 0 when the resource is absent, which is why the size is read
            // only when resId is above 0.
            int resId = fullscreenActivity.getResources().getIdentifier("status_bar_height","dimen", "android");
            int result = 0;
            if(resId>0){
                result = fullscreenActivity.getResources().getDimensionPixelSize(resId);
            }
            
            if (result > 0){
                screen_dis = result;
                Log.d("chuanqi", " ======>>>>>  dealFullScreen result = " + screen_dis);
            }

        }
    }

    /**
     * Returns the default display's width and height in pixels as "width_height", for example
     * "1080_2160".
     */
    public static String getDeviceScreen(){
        Display dm = mActivity.getWindowManager().getDefaultDisplay();
        Point screenPoint = new Point();
        dm.getSize(screenPoint);
        int x = screenPoint.x;
        int y = screenPoint.y;
        Log.d("chuanqi", " ======>>>>>  getSpecialPhonePoint " + x + "_" + y);
        return x + "_" + y;
    }

    /**
     * Returns 0 before initActivty runs and on versions below API 28.
     */
    public static int getSpecialPhonePoint(){
        Log.d("chuanqi", " ======>>>>>  getSpecialPhonePoint " + screen_dis);
        return screen_dis;
    }

    public static String getDeviceSystemTime(){
        long time = System.currentTimeMillis();
        return ""+time;
    }
    /**
     * Synchronized with onPingCallback, so a result cannot slip between the handler check and
     * buffering. The re-entrant lock lets the buffered result be flushed from inside this method
     * before it is cleared.
     */
    public static synchronized void setPingCallbackHandler(int fn) {
        int oldFn = mPingCallbackHandler;
        if (oldFn != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(oldFn);
        }
        mPingCallbackHandler = fn;
        Cocos2dxLuaJavaBridge.retainLuaFunction(fn);

        if (mretPingStr != null) {
            DeviceUtils.onPingCallback(mretPingStr);
            mretPingStr = null;
        }
    }

    /**
     * With no handler set, the result is kept for setPingCallbackHandler; otherwise it is posted
     * to the GL thread, and the handle is read when the Runnable runs.
     */
    public static synchronized void onPingCallback(final String result) {
        if (mPingCallbackHandler == 0 ) {
            mretPingStr = result;
            return;
        }
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPingCallbackHandler,result);
            }
        });
    }

    /**
     * Runs a ping with four probes on a background thread and logs each output line. The first
     * line containing "avg" is parsed, and its truncated average in milliseconds is sent through
     * onPingCallback. If no such line appears, for example when the host is unreachable, no
     * callback is made.
     */
    public static void getPingValue(final String ip){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process p = null;
                String str;
                try {
                    // 以参数数组方式执行，ip 只作为单个参数传入
                    p = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "4", ip});
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                InputStream in = p.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                try {
                    while ((str = reader.readLine()) != null){
                        Log.e("ping", str);

                        if (!str.contains("avg")) {
                            continue;
                        }

                        // 取 min/avg/max 结果行中的平均值
                        for (int i = 0; i < 5; i ++) {
                            if (i == 4) {
                                int ping = (int) Double.parseDouble(str.substring(0, str.indexOf("/")));
                                onPingCallback("" + ping);
                                return;
                            }

                            str = str.substring(str.indexOf("/") + 1);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
