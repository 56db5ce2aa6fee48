/*
 * Keeps the push client's settings and identifiers in a multi-process SharedPreferences file named
 * sina_push_pref, with PushPrefData as an in-memory cache in front of it. Most getters fill the
 * cache from preferences, device info or a provider store when the cached value still holds its
 * sentinel (null, -1 or a default number). Most setters skip unchanged values, then update the
 * cache and commit synchronously. The app id and gdid live in ProviderValueStore under URIs from
 * DataUriProvider, aid and gsid are stored through CipherHelper, and the network status goes
 * through a one-byte file instead of preferences. The single instance comes from getInstance,
 * whose constructor runs initialize to preload the cache and register a PreferenceObserver.
 */
package com.sina.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sina.push.task.EventDispatcher;
import com.sina.push.net.util.NetworkMonitor.NetworkType;
import com.sina.push.datacenter.DataUriProvider;
import com.sina.push.datacenter.ProviderValueStore;
import com.sina.push.datacenter.PushPrefData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class PreferenceUtil {

    public static final String PREFERENCES_NAME = "sina_push_pref";
    /**
     * Process-wide singleton created lazily by getInstance; the context given on that first call
     * is the one every later call uses.
     */
    private static PreferenceUtil instance = null;
    /**
     * Reads and writes the app id and gdid through content URIs rather than through the
     * preferences file.
     */
    ProviderValueStore gdidStore;
    Context context;
    private SharedPreferences preferences;
    /**
     * Cache of the values; its sentinel values decide whether a getter goes back to storage.
     */
    PushPrefData prefData;
    /**
     * Encrypts aid and gsid before they are written and decrypts them after reading.
     */
    private CipherHelper cipher;

    private PreferenceUtil(Context context) {
        this.context = context;
        // MODE_MULTI_PROCESS is used so separate processes of the app open the same preference
        // file.
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
        this.gdidStore = new ProviderValueStore(context);
        this.prefData = new PushPrefData();
        this.cipher = new CipherHelper(PREFERENCES_NAME);
        // Runs last so that preferences, store, cache and cipher all exist before the cache is
        // filled.
        initialize();
    }

    /**
     * 读锁定标识
     */
    private int readLockFlag(Context context) {
        // Returns the first byte of files/filelock as 0 to 255, or -1 when the file is missing,
        // empty or unreadable; getNetStatus maps the result to a network type. The read takes no
        // file lock.
        int result = -1;
        FileInputStream fileInputStream = null;
        try {
            File dir = context.getFilesDir();
            if (!dir.exists()) {
                // Makes sure the app's files directory exists before the lock file path is built
                // inside it.
                dir.mkdirs();
            }

            File lockFile = new File(context.getFilesDir() + File.separator + "filelock");


            try {
                fileInputStream = new FileInputStream(lockFile);
                result = fileInputStream.read();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 写锁定标识
     */
    private void writeLockFlag(Context context, int content) {
        // Replaces the contents of files/filelock with one byte, the low eight bits of content,
        // while holding an exclusive channel lock so concurrent writers do not interleave. Errors
        // are printed and swallowed, leaving the old byte or an empty file.
        FileChannel channel = null;
        FileOutputStream fileOutputStream = null;
        FileLock lock = null;
        try {
            String path = context.getFilesDir() + File.separator + "filelock";
            File tmpFlie = new File(path);
            if (!tmpFlie.exists()) {
                tmpFlie.createNewFile();
            }
            // Opening with append false truncates the file, so the flag is always the single byte
            // at offset zero that readLockFlag reads.
            fileOutputStream = new FileOutputStream(tmpFlie, false);

            channel = fileOutputStream.getChannel();
            try {
                // channel.lock blocks until no other process holds a lock on the file.
                lock = channel.lock();
                if (lock != null) {
                    fileOutputStream.write(content);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The lock is released before the channel and stream that own it are closed.
                if (lock != null) {
                    lock.release();
                }
                if (channel != null) {
                    channel.close();
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取微博设备ID
     */
    public static String getDeviceIdFormWeibo(Context context) {
        // Outside the Weibo client the device serial from this class is used; inside it the id
        // comes from a reflected static getDeviceId(Context), and any reflection failure leaves
        // null.
        String mDeviceId = null;
        if (!DeviceInfoUtil.isWeiboClient(context)) {
            mDeviceId = PreferenceUtil.getInstance(context).getDeviceSerial();
        } else {
            Class clazz;
            try {
                clazz = Class.forName("com.sina.deviceidjnisdk.DeviceId");
                Method method = clazz.getMethod("getDeviceId", Context.class);
                // The method is static, so the class object passed as the receiver is ignored by
                // invoke.
                mDeviceId = (String) method.invoke(clazz, context);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return mDeviceId;

    }

    /**
     * 获取到PreferenceUtil的句柄.
     *
     * @return PreferenceUtil
     */
    public static synchronized PreferenceUtil getInstance(Context context) {
        // Synchronized so two threads cannot each build an instance and register two observers in
        // initialize.
        if (instance == null) {
            instance = new PreferenceUtil(context);
        }
        return instance;
    }

    /**
     * 获取aid
     */
    public final String getAid() {
        // Loads aid lazily by decrypting key.aid; if decryption throws, the cache stays null and
        // is turned into an empty string below, so callers never get null.
        if (prefData.getAid() == null) {
            try {
                prefData.setAid(this.cipher.decrypt(this.preferences.getString("key.aid", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (prefData.getAid() == null) {
            prefData.setAid("");
        }
        return prefData.getAid();
    }

    /**
     * Ignores the package name and returns only the cached app id, which stays unset until
     * getAppid or setAppid fills it.
     */
    public final String getAppIDByPackage(String packageName) {
        return prefData.getAppId();
    }

    /**
     * 获取appId
     */
    public final String getAppid() {
        // Fetched from the provider store on first use; if the store returns null the cache stays
        // null and the store is queried again on the next call.
        if (prefData.getAppId() == null) {
            prefData.setAppId(gdidStore.getProviderValue(DataUriProvider.getAppIdUri(context)));
        }
        return prefData.getAppId();
    }

    /**
     * 是否可推送
     */
    public final int getCanPushFlag() {
        // initialize loads key.can_push, so the stored value is read again here only if the cached
        // flag is -1.
        if (prefData.getCanPushFlag() == -1) {
            prefData.setCanPushFlag(this.preferences.getInt("key.can_push", 0));
        }
        return prefData.getCanPushFlag();
    }

    /**
     * 获取渠道ID
     */
    public final String getChannelId() {
        if (prefData.getChannelId() == null) {
            // Reads the channel id from preferences when the cache is null; initialize already
            // loads it, and getPushChannelType parses the push channel type from this value.
            prefData.setChannelId(this.preferences.getString("key.channnelid", ""));
        }
        return prefData.getChannelId();
    }

    public final String getClient_ua() {
        if (prefData.getClientUa() == null) {
            // Client UA, MAC, serial and language come from DeviceInfoUtil, not from preferences,
            // and are cached after the first call.
            prefData.setClientUa(DeviceInfoUtil.getClientUa(context));
        }
        return prefData.getClientUa();
    }

    /**
     * 获取命令日志标志位
     */
    public final int getCommandLoggableFlag() {
        // 16414 is both the stored default and the not-loaded sentinel, so a cached flag equal to
        // it is reread from preferences on every call; any other value is served from the cache.
        if (prefData.getCommandLoggableFlag() == 16414) {
            prefData.setCommandLoggableFlag(this.preferences.getInt("key.command.loggable", 16414));
        }
        return prefData.getCommandLoggableFlag();
    }

    public final String getDeviceSerial() {
        if (prefData.getDeviceSerial() == null) {
            prefData.setDeviceSerial(DeviceInfoUtil.getDeviceSerial(context));
        }
        return prefData.getDeviceSerial();
    }

    public final String getDevice_Mac() {
        if (prefData.getDeviceMac() == null) {
            prefData.setDeviceMac(DeviceInfoUtil.getMacAddress(context));
        }
        return prefData.getDeviceMac();
    }

    /**
     * 获取联通Socks5用户名
     */
    public final String getFreeUserName() {
        // Non-Weibo clients get the fixed name "test"; Weibo clients get it from a reflected
        // static getSocks5Username, and any reflection failure returns null.
        String mFreeName = null;
        if (!DeviceInfoUtil.isWeiboClient(context)) {
            mFreeName = "test";
        } else {
            Class clazz;
            try {
                clazz = Class.forName("com.sina.weibo.business.UnicomCenter");
                Method method = clazz.getMethod("getSocks5Username");
                mFreeName = (String) method.invoke(clazz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return mFreeName;
    }

    public final String getFrom() {
        if (prefData.getFrom() == null) {
            prefData.setFrom(this.preferences.getString("key.from", ""));
        }
        return prefData.getFrom();
    }

    /**
     * 设备网关关联ID
     */
    public final String getGateWay_ID() {
        // Prefers the stored gwid; when it is empty, the short device id is computed and saved,
        // but setGwid ignores an empty id, so an empty result is recomputed on the next call.
        String mGWDeviceID = getGwid();
        if (TextUtils.isEmpty(mGWDeviceID)) {
            mGWDeviceID = getShortDeviceID();
            setGwid(mGWDeviceID);
        }
        return mGWDeviceID;
    }

    public final String getGdid() {
        if (prefData.getGdid() == null) {
            Uri uri = null;
            // Channel type 0 uses the default gdid URI and 1 the secondary one; for any other type
            // the URI stays null when passed to the store.
            switch (prefData.getPushChannelType()) {
                case 0:
                    uri = DataUriProvider.getDefaultGdidUri(context);
                    break;
                case 1:
                    uri = DataUriProvider.getSecondaryGdidUri(context);
                    break;
            }
            prefData.setGdid(gdidStore.getProviderValue
                    (uri));
        }
        return prefData.getGdid();
    }

    public final String getGsid() {
        if (prefData.getGsid() == null) {
            String encryptedGdid = "";
            try {
                // A decryption failure leaves the empty string, so an unreadable stored value is
                // cached as "" and not retried.
                encryptedGdid = this.cipher.decrypt(this.preferences.getString("key.gsid", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefData.setGsid(encryptedGdid);
        }
        if (prefData.getGsid() == null) {
            prefData.setGsid("");
        }
        // Logs only whether gsid is empty, never its contents.
        LogUtil.debug("gsid empty=" + TextUtils.isEmpty(prefData.getGsid()));
        return prefData.getGsid();
    }

    /**
     * 获取sinaSDK中获取唯一的设备标识
     */
    public final String getGwid() {
        // An empty string from preferences is cached as-is, so after the first call the key is not
        // read again until setGwid changes the cache.
        if (prefData.getGwid() == null) {
            prefData.setGwid(this.preferences.getString("key.gwid", ""));
        }
        return prefData.getGwid();
    }

    public final boolean getIsProxy() {
        // Always rereads key.isproxy from the preferences object and overwrites the cached flag
        // with it.
        prefData.setProxy(this.preferences.getBoolean("key.isproxy", false));
        return prefData.isProxy();
    }

    public final String getLang() {
        if (prefData.getLang() == null) {
            // setLang stores key.lang, but this getter never reads it; an empty cache is filled
            // from the device language.
            prefData.setLang(DeviceInfoUtil.getLanguage(context));
        }
        return prefData.getLang();
    }

    /**
     * 最后一次上传成功的时间
     */
    public final long getLastUploadTime() {
        // If no time was ever saved, the default is the current elapsedRealtime, so a caller
        // measuring time since the last upload gets about zero; the stored value is reread only
        // while the cached time is zero or negative.
        long defaultTime = SystemClock.elapsedRealtime();
        if (prefData.getLastUploadTime() <= 0) {
            prefData.setLastUploadTime(this.preferences.getLong("key.upload.success.time", defaultTime));
        }
        return prefData.getLastUploadTime();
    }

    public final NetworkType getNetStatus() {
        // The status is read fresh from the lock file on each call, so a byte written by
        // setNetStatus in any process is seen; 0 gives MOBILE, 1 gives WIFI, and -1 (no file) or
        // any other byte gives UNKNOW.
        prefData.setNetStatus(readLockFlag(context));
        NetworkType networkStatus;
        switch (prefData.getNetStatus()) {
            case 0:
                networkStatus = NetworkType.MOBILE;
                break;
            case 1:
                networkStatus = NetworkType.WIFI;
                break;
            default:
                networkStatus = NetworkType.UNKNOW;
                break;
        }
        return networkStatus;
    }

    /**
     * 获取packagename
     */
    public final String getPackageName() {
        if (prefData.getPackageName() == null) {
            prefData.setPackageName(this.context.getPackageName());
        }
        return prefData.getPackageName();
    }

    /**
     * 获取推送通道类型
     */
    public final int getPushChannelType() {
        if (prefData.getPushChannelType() == -1) {
            // Parsed from the cached channel id only while the type is -1; setPushChannelType sets
            // it directly, and setChannelId does not reset it.
            prefData.setPushChannelType(PushPrefData.parsePushChannelType(prefData.getChannelId()));
        }
        return prefData.getPushChannelType();
    }

    /**
     * 是否已经提交过推送初始化
     */
    public final int getPushInit() {
        // While the cached value is -1, the stored key.push.already.init is read on each call
        // without being cached; setPushInit updates both.
        int mPushInit = prefData.getPushInit();
        if (mPushInit == -1) {
            mPushInit = this.preferences.getInt("key.push.already.init", 0);
        }
        return mPushInit;
    }

    public final String getRunningAppID(Context context) {
        return prefData.getAppId();
    }

    public final String getServiceAction() {
        String tempAction = prefData.getServiceAction();
        // If the app id was null when the action was built, concatenation leaves the text "null"
        // at its end; such an action, or a missing one, is rebuilt here from the current app id.
        if (tempAction == null || (tempAction != null && tempAction.endsWith("null"))) {
            prefData.setServiceAction("sina.push.action.service." + prefData.getAppId());
        }
        return prefData.getServiceAction();
    }

    public final String getShortDeviceID() {
        String mDID = "";
        // Cut to at most 20 characters: a 32-character id yields its first 20, a 15-character id
        // is returned whole, and a null or empty id yields "".
        String mDeviceId = getDeviceIdFormWeibo(context);
        if (!TextUtils.isEmpty(mDeviceId)) {
            try {
                int mLength = mDeviceId.length();
                if (mLength > 19) {
                    mDID = mDeviceId.substring(0, 20);
                } else {
                    mDID = mDeviceId.substring(0, mLength);
                }
            } catch (Exception e) {
                LogUtil.error("getShortDeviceID: " + e.getMessage());
            }
        }
        return mDID;
    }

    public final long getSocketDuration() {
        // Always taken from preferences and copied into the cache if it differs, so the stored
        // value wins over the cached one.
        long revertDuration = this.preferences.getLong("key.socket.duration", 0L);
        if (prefData.getSocketDuration() != revertDuration) {
            prefData.setSocketDuration(revertDuration);
        }
        return revertDuration;
    }

    /**
     * 推送Token
     */
    public final String getToken() {
        String mPushToken = null;
        // Only push channel type 0 has a token, the aid; every other type returns null.
        switch (getPushChannelType()) {
            case 0:
                mPushToken = getAid();
                break;
        }
        return mPushToken;
    }

    public final long getUid() {
        long uid = 0;
        try {
            // An unset uid loads key.uid.new with default 0, which becomes "0" and parses to 0;
            // isUserExisted treats 0 as no user.
            if (TextUtils.isEmpty(prefData.getUid())) {
                prefData.setUid(Long.toString(this.preferences.getLong("key.uid.new", 0L)));
            }
            if (!TextUtils.isEmpty(prefData.getUid())) {
                uid = Long.parseLong(prefData.getUid());
            }
        } catch (NumberFormatException e) {
            LogUtil.error("parse uid error" + e.getMessage());
        }
        return uid;
    }

    public final int getUploadTimeInterval() {
        // 30 is both the default and the sentinel, so a cached interval of 30 is reread from
        // preferences on each call.
        if (prefData.getUploadTimeInterval() == 30) {
            prefData.setUploadTimeInterval(this.preferences.getInt("key.upload.logs.interval", 30));
            LogUtil.info("Get Time Interval in pref is : " + this.preferences.getInt("key.upload.logs.interval", 30));
        }
        return prefData.getUploadTimeInterval();
    }

    /**
     * 获取版本名
     */
    public final String getVersion() {
        if (prefData.getVersion() == null) {
            prefData.setVersion(this.preferences.getString("key.app.version", ""));
        }
        return prefData.getVersion();
    }

    public final String getWM() {
        if (prefData.getWm() == null) {
            prefData.setWm(this.preferences.getString("key.wm", ""));
        }
        return prefData.getWm();
    }

    public final void initialize() {
        // Preloads the cache from device info and preferences so later getters usually find values
        // present; the app id and gdid are not loaded here.
        prefData.setPackageName(context.getPackageName());
        prefData.setClientUa(DeviceInfoUtil.getClientUa(context));
        prefData.setLang(DeviceInfoUtil.getLanguage(context));
        prefData.setDeviceMac(DeviceInfoUtil.getMacAddress(context));
        prefData.setDeviceSerial(DeviceInfoUtil.getDeviceSerial(context));
        prefData.setCanPushFlag(this.preferences.getInt("key.can_push", 0));
        prefData.setChannelId(this.preferences.getString("key.channnelid", ""));
        // The channel id must be cached first because the push channel type is parsed from it.
        prefData.setPushChannelType(PushPrefData.parsePushChannelType(prefData.getChannelId()));
        prefData.setCommandLoggableFlag(this.preferences.getInt("key.command.loggable", 16414));
        prefData.setFrom(this.preferences.getString("key.from", ""));
        prefData.setNormalLoggableFlag(this.preferences.getInt("key.normal.loggable", 0));
        prefData.setPushEnabled(this.preferences.getBoolean("key.push.enable", true));
        // The app id may not be cached yet; getServiceAction rebuilds an action that ends in
        // "null".
        prefData.setServiceAction("sina.push.action.service." + prefData.getAppId());
        prefData.setWm(this.preferences.getString("key.wm", ""));
        // Both values share one try, so if decrypting gsid throws, aid is not loaded here and
        // getAid decrypts it later.
        try {
            prefData.setGsid(this.cipher.decrypt(this.preferences.getString("key.gsid", "")));
            prefData.setAid(this.cipher.decrypt(this.preferences.getString("key.aid", "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefData.setGwid(this.preferences.getString("key.gwid", ""));
        try {
            prefData.setUid(Long.toString(this.preferences.getLong("key.uid.new", 0L)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The observer gets this instance and is registered with the global EventDispatcher once
        // per instance.
        PreferenceObserver preferenceObserver = new PreferenceObserver(this);
        EventDispatcher.getInstance().addObserver(preferenceObserver);
        prefData.setVersion(this.preferences.getString("key.app.version", ""));
    }

    public final boolean isClientLoggable(String name) {
        int flag = getCommandLoggableFlag();
        // -1 and 2 turn both logs off. Otherwise bit 0x8000 enables "mpslog" and bit 0x4000
        // enables "gdlog"; the default 16414 (0x401E) has 0x4000 set and 0x8000 clear, so gdlog is
        // on and mpslog off. Any other name is not loggable.
        if (flag == -1 || flag == 2) {
            return false;
        }
        LogUtil.debug("LoggableFlag = " + Integer.toBinaryString(flag));
        int mpsFlag = flag & 0x8000;
        int gdFlag = flag & 0x4000;
        if ("mpslog".equals(name)) {
            return mpsFlag == 0x8000;
        } else if ("gdlog".equals(name)) {
            return gdFlag == 0x4000;
        }
        return false;
    }

    public final boolean isNeedReportAid() {
        return false;
    }

    public final boolean isPushServiceEnabled() {
        // Logs the cached flag but returns the stored key.push.enable, which defaults to true.
        LogUtil.verbose("PreferenceUtil.isPushServiceEnabled=" + prefData.isPushEnabled());
        return this.preferences.getBoolean("key.push.enable", true);
    }

    public final boolean isPushTypeValid(int paramInt) {
        return PushPrefData.isValidPushType(paramInt);
    }

    public final boolean isUserExisted() {
        // Requires both a non-empty gsid and a positive uid, read through the singleton field.
        return (!TextUtils.isEmpty(instance.getGsid())) && (instance.getUid() > 0L);
    }

    public final void putPackageAppID(String packageName, int appid) {
    }

    public final void refreshGdid(int channelType) {
        // Rereads gdid from the provider for the given channel type and replaces the cache only if
        // it changed; the store is not written, any exception is swallowed so the old cache
        // remains, and a type other than 0 or 1 does nothing.
        LogUtil.debug("PreferenceUtil.refreshGdid: channel=" + channelType);
        try {
            Uri uri = null;
            switch (channelType) {
                case 0:
                    uri = DataUriProvider.getDefaultGdidUri(context);
                    break;
                case 1:
                    uri = DataUriProvider.getSecondaryGdidUri(context);
                    break;
            }
            if (uri != null) {
                String freshGdid = gdidStore.getProviderValue(uri);
                if (!freshGdid.equals(prefData.getGdid())) {
                    prefData.setGdid(freshGdid);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void resetSocketDuration() {
        // Writes 0 directly, since setSocketDuration refuses values of zero or less.
        prefData.setSocketDuration(0L);
        this.preferences.edit().putLong("key.socket.duration", 0L).commit();
    }

    /**
     * 保存aid
     */
    public final void setAid(String aid) {
        // Empty or unchanged values are ignored. If encryption throws, an empty string is
        // committed while the cache keeps the plain aid.
        if (!TextUtils.isEmpty(aid) && !aid.equals(prefData.getAid())) {
            prefData.setAid(aid);
            String encryptedAid = "";
            try {
                encryptedAid = this.cipher.encrypt(aid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.preferences.edit().putString("key.aid", encryptedAid).commit();
        }
    }

    public final void setAppid(String appid) {
        // Writes through the provider store, not preferences, only when the app id is non-empty
        // and different.
        if (TextUtils.isEmpty(appid)) {
            return;
        }
        if (!appid.equals(prefData.getAppId())) {
            prefData.setAppId(appid);
            gdidStore.setProviderValue(DataUriProvider.getAppIdUri(context)
                    , appid);
        }
    }

    /**
     * 设置是否能推送
     */
    public final void setCanPushFlag(int flag) {
        // An unchanged flag skips the commit; any other int, including -1, is cached and stored.
        if (prefData.getCanPushFlag() == flag) {
            return;
        }
        prefData.setCanPushFlag(flag);
        this.preferences.edit().putInt("key.can_push", flag).commit();
    }

    /**
     * 设置渠道Id
     */
    public final void setChannelId(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if (!param.equals(prefData.getChannelId())) {
            prefData.setChannelId(param);
            this.preferences.edit().putString("key.channnelid", param).commit();
        }
    }

    /**
     * 设置命令标志位
     */
    public final void setCommandLoggableFlag(int loggableFlag) {
        if (prefData.getCommandLoggableFlag() == loggableFlag) {
            return;
        }
        prefData.setCommandLoggableFlag(loggableFlag);
        this.preferences.edit().putInt("key.command.loggable", loggableFlag).commit();
    }

    public final void setFrom(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return;
        } else if (!paramString.equals(prefData.getFrom())) {
            prefData.setFrom(paramString);
            this.preferences.edit().putString("key.from", paramString).commit();
        }
    }

    public final void setGdid(String gdid) {
        if (TextUtils.isEmpty(gdid)) {
            return;
        }
        // The gdid goes to the provider URI for the cached push channel type, so that type must
        // already be right when this is called.
        if (!gdid.equals(prefData.getGdid())) {
            prefData.setGdid(gdid);
            Uri uri = null;
            switch (prefData.getPushChannelType()) {
                case 0:
                    uri = DataUriProvider.getDefaultGdidUri(context);
                    break;
                case 1:
                    uri = DataUriProvider.getSecondaryGdidUri(context);
                    break;
            }
            gdidStore.setProviderValue(uri, gdid);
        }
    }

    public final void setGsid(String gsid) {
        if (TextUtils.isEmpty(gsid)) {
            return;
        }
        if (!gsid.equals(prefData.getGsid())) {
            prefData.setGsid(gsid);
            String encGsid = "";
            try {
                // A failed encryption commits an empty string, so a later load through getGsid in
                // a new instance yields "".
                encGsid = this.cipher.encrypt(gsid);
            } catch (Exception e) {
                LogUtil.error("encrypt gsid error");
                e.printStackTrace();
            }
            this.preferences.edit().putString("key.gsid", encGsid).commit();
            LogUtil.debug("gsid updated");
        }
    }

    /**
     * 保存设备关联标识
     */
    public final void setGwid(String gdid) {

        if (TextUtils.isEmpty(gdid)) {
            return;
        }
        if (!gdid.equals(prefData.getGwid())) {
            prefData.setGwid(gdid);
            this.preferences.edit().putString("key.gwid", gdid).commit();

        }
    }

    public final void setIsProxy(boolean isProxy) {
        prefData.setProxy(isProxy);
        this.preferences.edit().putBoolean("key.isproxy", isProxy).commit();
    }

    public final void setLang(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if (!param.equals(prefData.getLang())) {
            prefData.setLang(param);
            this.preferences.edit().putString("key.lang", param).commit();
        }
    }

    /**
     * 最后一次上传成功的时间
     */
    public final void setLastUploadTime(long lastTime) {
        // Zero or negative times are ignored, matching getLastUploadTime, which treats them as
        // unset.
        if (lastTime <= 0) {
            return;
        }
        if (prefData.getLastUploadTime() == lastTime) {
            return;
        }
        prefData.setLastUploadTime(lastTime);
        this.preferences.edit().putLong("key.upload.success.time", lastTime).commit();

    }

    /**
     * 是否需要上报aid
     */
    public final void setNeedReportAid(String paramString) {
    }

    public final void setNetStatus(NetworkType paramNetworkStatus) {
        // The enum ordinal goes to the lock file as one byte so other processes can read it
        // through getNetStatus, which recognizes only 0 and 1.
        prefData.setNetStatus(paramNetworkStatus.ordinal());
        writeLockFlag(context, paramNetworkStatus.ordinal());
    }

    public final void setNormalLoggableFlag(boolean enable) {
        // Stored as 1 for enabled and 0 for disabled.
        int normalLoggableFlag = 0;
        if (enable) {
            normalLoggableFlag = 1;
        }

        if (prefData.getNormalLoggableFlag() == normalLoggableFlag) {
            return;
        }
        prefData.setNormalLoggableFlag(normalLoggableFlag);
        this.preferences.edit().putInt("key.normal.loggable", normalLoggableFlag).commit();
    }

    /**
     * 设置推送通道类型
     */
    public final void setPushChannelType(int paramInt) {
        if (prefData.getPushChannelType() == paramInt) {
            return;
        }
        // Only the cache changes; nothing is persisted, so a new instance derives the type again
        // from the stored channel id in initialize.
        prefData.setPushChannelType(paramInt);
    }

    /**
     * 是否已经提交过推送初始化
     */
    public final void setPushInit(int value) {
        prefData.setPushInit(value);
        // Written every time, with no check for an unchanged value.
        this.preferences.edit().putInt("key.push.already.init", value).commit();
    }

    public final void setPushServiceEnabled(boolean enabled) {
        LogUtil.verbose("PreferenceUtil.isPushServiceEnabled=" + enabled);
        prefData.setPushEnabled(enabled);
        this.preferences.edit().putBoolean("key.push.enable", enabled).commit();
    }

    public final void setServiceAction(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return;
        }
        if (!paramString.equals(prefData.getServiceAction())) {
            // Cache only; the action is not persisted, and initialize rebuilds it in a new
            // instance.
            prefData.setServiceAction(paramString);
        }
    }

    public final void setSocketDuration(long socketDuration) {
        // Zero or negative durations are ignored; resetSocketDuration is the way to store 0.
        if (socketDuration <= 0) {
            return;
        }
        prefData.setSocketDuration(socketDuration);
        this.preferences.edit().putLong("key.socket.duration", socketDuration).commit();
    }

    /**
     * 保存uid
     */
    public final void setUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The text must parse as a long, because it is stored under key.uid.new as a long and
        // getUid parses it back.
        if (!uid.equals(prefData.getUid())) {
            prefData.setUid(uid);
            this.preferences.edit().putLong("key.uid.new", Long.parseLong(uid)).commit();
        }
    }

    public final void setUploadTimeInterval(int interval) {
        // Values of zero or less and the current value are ignored; the log line rereads the value
        // just committed.
        if ((interval <= 0) || prefData.getUploadTimeInterval() == interval) {
            return;
        } else {
            prefData.setUploadTimeInterval(interval);
            this.preferences.edit().putInt("key.upload.logs.interval", interval).commit();
            LogUtil.info("Set Time Interval in pref is : " + this.preferences.getInt("key.upload.logs.interval", 30));
        }
    }

    /**
     * 保存版本名
     */
    public final void setVersion(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        // Only a non-empty, changed version name is cached and committed.
        if (!param.equals(prefData.getVersion())) {
            prefData.setVersion(param);
            this.preferences.edit().putString("key.app.version", param).commit();
        }
    }

    public final void setWM(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        } else if (!param.equals(prefData.getWm())) {
            prefData.setWm(param);
            this.preferences.edit().putString("key.wm", param).commit();
        }
    }
}
