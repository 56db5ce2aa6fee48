/*
 * Static helpers for the ad code: permission and device checks, user-agent building, query
 * parsing, cache paths on external or internal storage, and reflective lookups into classes of the
 * host app. Several results are computed on first use and kept in static fields for later calls. A
 * broadcast receiver, guarded by a flag and registered on demand by getConfig, clears the cached
 * network type on connectivity change and tracks whether the host app is in the background.
 */
package com.weibo.mobileads.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weibo.mobileads.controller.WeiboAdTracking;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告工具类
 * 
 */
public final class AdUtil {
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static AtomicBoolean initialized = new AtomicBoolean(false);

	public static String sessionToken = null;
	public static String sessionKey = null;

	public static boolean trackingEnabled = false;

	public static Context appContext;

	public static SaveDBType saveDBType = SaveDBType.Direct;

	private static Boolean enabled = null;

	private static String capabilities = null;

	private static AudioManager audioManager = null;

	private static boolean adEnabled = true;

	/**
	 * Set after the receiver is registered; guards registerConnectionReceiver and getConfig
	 * against registering twice.
	 */
	private static boolean receiverRegistered = false;

	private static String userAgentCache = null;

	private static boolean inBackground = false;

	private static boolean debugFlag = false;

	/**
	 * Reset to null on each connectivity change; while null, getConfig asks NetworkUtil each time.
	 */
	private static NetworkUtil.NetworkType cachedConfig = null;

	public enum AudioMode {
		INVALID, SPEAKER, HEADPHONES, VIBRATE, EMULATOR, OTHER
	}

	/**
	 * 数据保存类型 Direct-直接存储 Handler-使用 Handler thread -独立线程
	 */
	public enum SaveDBType {
		Direct, Handler, Thread
	}

	/**
	 * Returns false as soon as any of the three permission checks against this app's own package
	 * yields -1; all three must pass.
	 */
	public static boolean hasRequiredPermissions(Context context) {
		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		if (pm.checkPermission(android.Manifest.permission.INTERNET, pkg) == -1) {
			return false;
		}
		if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", pkg) == -1) {
			return false;
		}
		if (pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				pkg) == -1) {
			return false;
		}
		return true;
	}

	public static boolean isEnabled() {
		if (enabled != null) {
			return enabled.booleanValue();
		}
		enabled = Boolean.valueOf(true);
		return enabled.booleanValue();
	}

	public static boolean isInBackground() {
		return inBackground;
	}

	/**
	 * Besides null and "", the literal text "null" in any letter case also counts as empty.
	 */
	public static boolean isNullOrEmpty(String paramString) {
		return (paramString == null) || ("".equals(paramString))
				|| ("null".equalsIgnoreCase(paramString));
	}

	public static boolean isWebOrFileUri(Uri uri) {
		String scheme = uri.getScheme();
		if (("http".equalsIgnoreCase(scheme))
				|| ("https".equalsIgnoreCase(scheme))) {
			return true;
		}
		if ("file".equalsIgnoreCase(scheme)) {
			return true;
		}
		return false;
	}

	/**
	 * 能力信息：无法处理地图、应用市场、电话时分别记为 m、a、t
	 * @param context 
	 * @return 以逗号分隔的能力标记，均可处理时为 ""
	 */
	public static String getCapabilities(Context context) {
		// Each probe asks PackageManager for activities that handle a sample intent; a null or
		// empty result appends that letter, comma-joined, e.g. no map handler and no dialer gives
		// "m,t".
		if (capabilities == null) {
			try {
				PackageManager localPackageManager = context
						.getPackageManager();
				StringBuilder localStringBuilder = new StringBuilder();
				List<ResolveInfo> localList1 = localPackageManager
						.queryIntentActivities(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("geo:0,0?q=donuts")),
								PackageManager.MATCH_DEFAULT_ONLY);
				if ((localList1 == null) || (localList1.size() == 0)) {
					localStringBuilder.append("m");
				}
				List<ResolveInfo> localList2 = localPackageManager
						.queryIntentActivities(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pname:com.google")),
								PackageManager.MATCH_DEFAULT_ONLY);
				if ((localList2 == null) || (localList2.size() == 0)) {
					if (localStringBuilder.length() > 0) {
						localStringBuilder.append(",");
					}
					localStringBuilder.append("a");
				}
				List<ResolveInfo> localList3 = localPackageManager
						.queryIntentActivities(new Intent(Intent.ACTION_VIEW,
								Uri.parse("tel://5550100000")),
								PackageManager.MATCH_DEFAULT_ONLY);
				if ((localList3 == null) || (localList3.size() == 0)) {
					if (localStringBuilder.length() > 0) {
						localStringBuilder.append(",");
					}
					localStringBuilder.append("t");
				}
				// An exception before this line leaves capabilities null, so the method returns
				// null and repeats the whole probe on the next call.
				capabilities = localStringBuilder.toString();
			} catch (Exception localException) {
			}
		}

		return capabilities;
	}

	public static AdUtil.AudioMode getAudioMode(Context context) {
		try {
			// The AudioManager is fetched from the first Context given and reused on later calls.
			if (audioManager == null) {
				audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
			}
			int i = audioManager.getMode();
			// Checks run in order: emulator first, then active music, speakerphone or either of
			// two mode values, then either of two ringer-mode values, all giving VIBRATE; only a
			// device passing every check gets SPEAKER, and any exception gives INVALID.
			if (DeviceUtil.isEmulator()) {
				return AdUtil.AudioMode.EMULATOR;
			}
			int j = audioManager.getRingerMode();
			if ((audioManager.isMusicActive())
					|| (audioManager.isSpeakerphoneOn()) || (i == 2)
					|| (i == 1)) {
				return AdUtil.AudioMode.VIBRATE;
			}

			if ((j == 0) || (j == 1)) {
				return AdUtil.AudioMode.VIBRATE;
			}
			return AdUtil.AudioMode.SPEAKER;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return AdUtil.AudioMode.INVALID;
	}

	/**
	 * 获取方向 p-竖屏  l-横屏
	 */
	public static String getOrientation(Context context) {
		WindowManager localWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display localDisplay = localWindowManager.getDefaultDisplay();
		if (localDisplay.getRotation() == Surface.ROTATION_90) {
			return "l";
		}
		return "p";
	}

	/**
	 * 解析URI的参数
	 */
	public static HashMap<String, String> parseQueryParams(Uri paramUri) {
		if (paramUri == null) {
			return null;
		}
		HashMap<String, String> localHashMap = new HashMap<String, String>();

		// Splitting runs on the still-encoded query and decoding happens per part, so an encoded
		// '&' or '=' inside a value does not split it; e.g. "a=1&b=x%20y" gives {a=1, b=x y}, and
		// a repeated key keeps its last value.
		String queryString = paramUri.getEncodedQuery();
		if (queryString != null) {
			String[] pairs = queryString.split("&");
			String key = null;
			String value = null;
			for (String pair : pairs) {
				int indexOfEqualString = pair.indexOf('=');
				// One pair without '=' discards everything parsed so far and returns null; a URI
				// with no query returns an empty map.
				if (indexOfEqualString == -1) {
					return null;
				}
				key = pair.substring(0, indexOfEqualString);
				value = pair.substring(indexOfEqualString + 1);
				localHashMap.put(URLDecoder.decode(key),
						URLDecoder.decode(value));
			}
		}
		return localHashMap;
	}

	public static boolean isAdEnabled() {
		return adEnabled;
	}

	/**
	 * 注册接收者
	 * @param context
	 */
	public static void registerConnectionReceiver(Context context) {
		// The flag is set only after registerReceiver returns, so if registration throws, the next
		// call tries again.
		if (!receiverRegistered) {
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
			localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			localIntentFilter
					.addAction("com.sina.weibo.action.BACK_TO_BACKGROUND");
			localIntentFilter
					.addAction("com.sina.weibo.action.BACK_TO_FORGROUND");
			ActionReceiver localActionReceiver = new ActionReceiver();
			context.registerReceiver(localActionReceiver, localIntentFilter);
			receiverRegistered = true;
		}
	}

	public static final class ActionReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// User-present and screen-off are subscribed but ignored; connectivity change drops
			// the cached network type, and the host's background and foreground broadcasts set or
			// clear inBackground.
			if (action != null && !action.equals(Intent.ACTION_USER_PRESENT)
					&& !action.equals(Intent.ACTION_SCREEN_OFF)) {
				if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					cachedConfig = null;
				} else if (action
						.equals("com.sina.weibo.action.BACK_TO_BACKGROUND")) {
					inBackground = true;
				} else if (action
						.equals("com.sina.weibo.action.BACK_TO_FORGROUND")) {
					inBackground = false;
				}
			}
		}
	}

	public static String getUserAgent(final Context context) {
		if (userAgentCache == null) {
			// One-element array so the Runnable can hand its result back, and a latch so a caller
			// off the main thread can wait for it.
			final String[] agent = new String[1];
			final CountDownLatch latch = new CountDownLatch(1);
			Runnable task = new Runnable() {
				@Override
				public void run() {
					try {
						// Older platforms read the agent from a throwaway WebView; newer ones use
						// the static default instead.
						if (Build.VERSION.SDK_INT < 19) { // 4.4
							WebView webView = new WebView(context);
							WebSettings webSettings = webView.getSettings();
							webSettings.setSavePassword(false);
							agent[0] = webSettings.getUserAgentString();
							webView.destroy();
						} else {
							agent[0] = android.webkit.WebSettings
									.getDefaultUserAgent(context);
						}
					} catch (Exception localException) {
						localException.printStackTrace();
						return;
					} finally {
						// Counting down in finally releases a waiting caller even when reading the
						// agent throws.
						latch.countDown();
					}
				}
			};
			// WebView work has to run on the main thread: there the task runs inline, otherwise it
			// is posted to the main looper and this thread blocks until the latch opens.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				task.run();
			} else {
				new Handler(Looper.getMainLooper()).post(task);
				try {
					latch.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag; agent[0] may then still be null, and the
					// fallback below is used.
					Thread.currentThread().interrupt();
				}
			}
			// A null, empty or "Java0" agent is replaced by a built one; e.g. with locale zh_CN
			// the language part becomes "cn-zh".
			if ((agent[0] == null) || (agent[0].length() == 0)
					|| (agent[0].equals("Java0"))) {
				String str1 = System.getProperty("os.name", "Linux");
				String str2 = "Android " + Build.VERSION.RELEASE;
				Locale localLocale = Locale.getDefault();
				String lang = localLocale.getLanguage().toLowerCase();
				if (lang.length() == 0) {
					lang = "en";
				}

				String country = localLocale.getCountry().toLowerCase();
				if (country.length() > 0) {
					lang = country + "-" + lang;
				}
				agent[0] = "Mozilla/5.0 (" + str1 + "; U; " + str2 + "; "
						+ lang + "; " + Build.MODEL + " Build/" + Build.ID
						+ ") AppleWebKit/0.0 (KHTML, like Gecko) "
						+ "Version/0.0 Mobile Safari/0.0";
			}
			// The suffix is appended to every agent, fetched or built, and the result is cached
			// for the rest of the process.
			userAgentCache = agent[0]
					+ " (Mobile; afma-sdk-onShow-v4.1.0)";
		}
		return userAgentCache;
	}

	public static void applyUserAgent(WebView webView) {
		try {
			String userAgent = getUserAgent(webView.getContext()
					.getApplicationContext());
			webView.getSettings().setUserAgentString(userAgent);
			webView.getSettings().setUserAgentString(userAgent);
			webView.getSettings().setSavePassword(false);
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
	}

	public static long[] getTodayRange() {
		long[] arrayOfLong = null;
		Calendar localCalendar = Calendar.getInstance();
		SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		// Formatting with a date-only pattern and parsing back drops the time of day, so the first
		// value is the start of today in the default time zone; the second repeats this after
		// add(5, 1). A ParseException leaves the result null.
		try {
			long l1 = localSimpleDateFormat.parse(
					localSimpleDateFormat.format(localCalendar.getTime()))
					.getTime();
			localCalendar.add(5, 1);
			long l2 = localSimpleDateFormat.parse(
					localSimpleDateFormat.format(localCalendar.getTime()))
					.getTime();
			arrayOfLong = new long[] { l1, l2 };
			return arrayOfLong;
		} catch (ParseException localParseException) {
			localParseException.printStackTrace();
		}
		return arrayOfLong;
	}

	/**
	 * Registers the receiver on first use so that later connectivity changes reset cachedConfig.
	 */
	public static NetworkUtil.NetworkType getConfig(Context context) {
		if (!receiverRegistered) {
			registerConnectionReceiver(context);
		}
		return cachedConfig != null ? cachedConfig : NetworkUtil
				.getNetworkType(context);
	}

	private static boolean isExternalStorageMounted() {
		boolean mExternalStorageAvailable = false;
		try {
			String externalStorageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
				// We can read and write the media
				mExternalStorageAvailable = true;
			}
		} catch (Exception e) {

		}

		return mExternalStorageAvailable;
	}

	public static void setAppContext(Context paramContext) {
		appContext = paramContext;
	}

	private static String getCacheRoot() {
		// External storage wins only when mounted and the free-space test passes, where the long
		// cast keeps block size times free blocks from overflowing int; e.g. 4096-byte blocks need
		// 2560 free. Otherwise the internal files dir is used, or the external root regardless of
		// state if setAppContext was never called.
		if (isExternalStorageMounted()) {
			boolean shouldSaveToSdcard = false;
			if (isExternalStorageMounted()) {
				StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
						.getPath());
				// SD卡至少需要 10MB 可用空间
				shouldSaveToSdcard = (long) sf.getBlockSize()
						* sf.getAvailableBlocks() >= 10 * 1024 * 1024;
			}
			if (shouldSaveToSdcard) {
				return Environment.getExternalStorageDirectory().getAbsolutePath();
			}
		}
		if (appContext != null) {
			return appContext.getFilesDir().getAbsolutePath();
		} else {
			return Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
	}

	public static String getAdCacheDir() {
		return getCacheRoot() + "/sina/weibo/.wbadcache";
	}

	/**
	 * Files are named by Md5Util.md5 of the key inside the cache dir; a null or empty key gives ""
	 * rather than a path.
	 */
	public static String getCacheFilePath(String cacheKey) {
		return TextUtils.isEmpty(cacheKey) ? "" : getAdCacheDir() + "/"
				+ Md5Util.md5(cacheKey);
	}

	public static String getCacheFileUrl(String cacheKey) {
		return TextUtils.isEmpty(cacheKey) ? "" : "file://"
				+ getCacheFilePath(cacheKey);
	}

	public static File ensureAdCacheDir() {
		// Same directory as getAdCacheDir. A plain file in its place is deleted and replaced; an
		// unreadable or unwritable directory gets its permissions reset on API 9 and above, and is
		// deleted and recreated if that fails.
		File dir = new File(getCacheRoot(), "sina/weibo/.wbadcache");
		if (!dir.exists()) {
			dir.mkdirs();
		} else if (!dir.isDirectory()) {
			dir.delete();
			dir.mkdirs();
		} else if (!dir.canRead() || !dir.canWrite()) {
			if (DeviceUtil.isSdkAtLeast(9)) {
				if (!dir.setReadable(true) || !dir.setWritable(true)) {
					dir.delete();
					dir.mkdirs();
				}
			}
		}
		return dir;
	}

	public static BitmapFactory.Options decodeImageBounds(File localFile) {
		if (localFile.exists()) {
			BitmapFactory.Options localOptions = new BitmapFactory.Options();
			try {
				FileInputStream localFileInputStream = new FileInputStream(
						localFile);
				// inJustDecodeBounds makes decodeStream read only the header, so the returned
				// options carry outWidth, outHeight and the MIME type without allocating a bitmap;
				// a missing file gives null.
				localOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(localFileInputStream, null,
						localOptions);
				closeQuietly(localFileInputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return localOptions;
		}
		return null;
	}

	private static boolean closeQuietly(Closeable paramCloseable) {
		try {
			paramCloseable.close();
			return true;
		} catch (IOException localIOException) {
		}
		return false;
	}

	public static boolean launchAppIfInstalled(Context paramContext,
			String paramString1, String paramString2, int paramInt) {
		// getPackageInfo throws for a package that is not installed, which lands in the catch and
		// returns false; a nonzero minimum version also rejects older installs. With no URI the
		// package's launch intent is started; otherwise the URI intent is tried as a service first
		// and as an activity only when no service matched.
		try {
			PackageManager localPackageManager = paramContext
					.getPackageManager();
			int versionCode = localPackageManager.getPackageInfo(paramString1,
					0).versionCode;
			if ((paramInt != 0) && (versionCode < paramInt)) {
				return false;
			}
			if (TextUtils.isEmpty(paramString2)) {
				Intent localIntent1 = localPackageManager
						.getLaunchIntentForPackage(paramString1);
				localIntent1.setFlags(268435456);
				paramContext.startActivity(localIntent1);
				return true;
			}
			Intent localIntent2 = new Intent();
			localIntent2.setData(Uri.parse(paramString2));
			localIntent2.setFlags(268435456);
			if (paramContext.startService(localIntent2) == null) {
				paramContext.startActivity(localIntent2);
			}
			return true;
		} catch (Exception localException) {
			AdLog.logError("checkPackageAndRun", localException);
		}
		return false;
	}

	public static String getWeiboAid(Context paramContext) {

		// Calls getInstance(Context) and then loadAidFromCache() by reflection on a class found by
		// name; an absent class, any reflective failure or an empty value all give "".
		try {
			Class<?> aidClass = Class
					.forName("com.sina.weibo.sdk.utils.AidTask");
			Method getInstanceMethod = aidClass.getMethod("getInstance",
					new Class[] { Context.class });
			Object aidTaskInstance = getInstanceMethod.invoke(null,
					new Object[] { paramContext });
			Method aidCacheMethod = aidClass.getMethod("loadAidFromCache",
					new Class[] {});
			String aid = (String) aidCacheMethod.invoke(aidTaskInstance,
					new Object[] {});
			if (!TextUtils.isEmpty(aid)) {
				return aid;
			}
		} catch (Exception localException1) {
		}
		return "";
	}

	public static String getVisitorUid() {

		// Reads the public uid field of the object returned by a static getVisitorUser() on a
		// class found by name; a missing class, method or field, or a null user, gives "".
		try {
			Class localClass = Class.forName("com.sina.weibo.a");
			if (localClass != null) {
				Method localMethod = localClass.getMethod("getVisitorUser",
						new Class[] {});
				if (localMethod != null) {
					Object localObject = localMethod.invoke(null,
							new Object[] {});
					if (localObject != null) {
						Class localClass1 = localObject.getClass();
						if (localClass1 != null) {
							Field localField = localClass1.getField("uid");
							if (localField != null) {
								String uid = (String) localField
										.get(localObject);
								return uid;
							}
							return "";
						}
					}
				}
			}
		} catch (Exception localException1) {
		}
		return "";
	}

	public static boolean negate(boolean paramBoolean) {
		return paramBoolean ? false : true;
	}

	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = -1;
		// Reads the internal status_bar_height resource id by reflection and converts it to pixels
		// with the app's resources; any failure leaves -1.
		try {
			Class<?> localClass = Class.forName("com.android.internal.R$dimen");
			Object localObject = localClass.newInstance();
			int i = Integer.parseInt(localClass.getField("status_bar_height")
					.get(localObject).toString());
			statusBarHeight = context.getResources()
					.getDimensionPixelSize(i);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return statusBarHeight;
	}

	public static String getWeiboUid(Context context, boolean loginUid) {
		// Runs only when this app's own package name equals a fixed one; otherwise "". loginUid
		// picks getLoginUser() over getUser(), and each failed step inside the reflection sets ""
		// before the final trim.
		String packageName = context.getPackageName();
		if (packageName != null && packageName.equals("com.sina.weibo")) {
			String uid;
			try {
				Class clazz = Class.forName("com.sina.weibo.a");
				if (clazz != null) {
					Method method = null;
					if (loginUid) {
						method = clazz.getMethod("getLoginUser",
								new Class[] {});
					} else {
						method = clazz.getMethod("getUser",
								new Class[] {});
					}
					if (method != null) {
						Object object = method.invoke(null,
								new Object[] {});
						if (object != null) {
							Class class2 = object.getClass();
							if (class2 != null) {
								Field field = class2.getField("uid");
								if (field != null) {
									uid = (String) field
											.get(object);
								} else {
									uid = "";
								}
							} else {
								uid = "";
							}
						} else {
							uid = "";
						}
					} else {
						uid = "";
					}
				} else {
					uid = "";
				}
			} catch (Exception localException2) {
				uid = "";
			}
			uid = uid.trim();
			return uid;
		} else {
			return "";
		}
	}

	public static boolean isGreyFeatureEnabled(String feature) {
		boolean enable=false;
		// Every declared constructor of the class found by name is made accessible, then each
		// accessible one builds an instance and calls isFeatureEnabled(feature), the last result
		// winning. An exception keeps whatever value was already set, false by default.
		try {
				Class<?> greyScaleUtilsClass = Class
						.forName("com.sina.weibo.utils.GreyScaleUtils");
				Constructor[] declaredConstructorList = greyScaleUtilsClass
						.getDeclaredConstructors();
				AccessibleObject.setAccessible(declaredConstructorList,true);
				for (Constructor declaredConstructor : declaredConstructorList) {
					if (declaredConstructor.isAccessible()) {
						Object greyScaleUtilsInstance = declaredConstructor
								.newInstance();

						Method isFeatureEnabledMethod = greyScaleUtilsClass
								.getMethod("isFeatureEnabled",
										new Class[] { String.class });

						enable = (Boolean) isFeatureEnabledMethod
								.invoke(greyScaleUtilsInstance, new Object[] { feature });
						
					}
				}
			}
		catch (Exception localException) {
			localException.printStackTrace();
		}
		return enable;
	}

	public static String getFileName(String str) {
		String str2 = null;
		// Takes the text after the last '/', e.g. "a/b/c.png" gives "c.png"; split drops trailing
		// empty parts, so "a/b/" gives "b". Null or empty input gives null.
		if (!TextUtils.isEmpty(str)) {
			String[] str1 = str.split("/");
			str2 = str1[str1.length - 1];
		}
		return str2;
	}

	/**
	 * 根据扩展名，判断是否为图片
	 */
	public static boolean isImageExtension(String ext) {
		// Case-insensitive match on five extensions without a leading dot, so "PNG" passes but
		// ".png" does not.
		Boolean b = false;
		if (!TextUtils.isEmpty(ext)) {
			ext = ext.toLowerCase();
			if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg")
					|| ext.equals("gif") || ext.equals("bmp")) {
				b = true;
			}
		}
		return b;
	}

	public static void trackAdImpression(String paramString) {
		Bundle paramBundle = new Bundle();
		paramBundle.putString("adid", paramString);
		paramBundle.putString("time", "" + System.currentTimeMillis());
		WeiboAdTracking.getInstance() ;
	}

	public static void trackAdClick(String paramString) {
		Bundle paramBundle = new Bundle();
		paramBundle.putString("adid", paramString);
		paramBundle.putString("time", "" + System.currentTimeMillis());
		WeiboAdTracking.getInstance() ;
	}

	public static void trackAdConversion(String paramString) {
		Bundle paramBundle = new Bundle();
		paramBundle.putString("adid", paramString);
		paramBundle.putString("time", "" + System.currentTimeMillis());
		WeiboAdTracking.getInstance() ;
	}

	public static void trackTypedEvent(Bundle paramBundle) {
		// Only a non-null bundle with a non-empty type is stamped, and the caller's bundle is
		// changed in place.
		if ((paramBundle != null)
				&& (!TextUtils.isEmpty(paramBundle.getString("type")))) {
			paramBundle.putString("time", "" + System.currentTimeMillis());
			WeiboAdTracking.getInstance() ;
		}
	}

	public static void trackEvent(Bundle paramBundle) {
		paramBundle.putString("time", "" + System.currentTimeMillis());
		WeiboAdTracking.getInstance() ;
	}
}
