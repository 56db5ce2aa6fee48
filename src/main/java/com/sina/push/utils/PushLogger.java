/*
 * Stores push log records as JSON on external storage, uploads them in batches, and writes
 * diagnostic rows to the app's user-log content provider. A record goes from the caller to the
 * single-thread executor (LogRecordTask), then to writeLogAsync, then through the event dispatcher
 * (LogFileWriteTask) to getLogFile and writeToFile. Each append is guarded by fileLock plus a
 * channel FileLock. Each file holds comma-separated JSON objects with no brackets; buildUploadJson
 * reads three per-account files, wraps them into one array and regroups the entries by their act
 * field. uploadLogs posts that payload and deletes the files only after a success reply.
 */
package com.sina.push.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sina.push.task.EventDispatcher;
import com.sina.push.exception.PushApiException;
import com.sina.push.exception.PushParseException;
import com.sina.push.model.LogRecord;
import com.sina.push.net.http.HttpRequester;
import com.sina.push.parser.ResponseParser;
import com.sina.push.response.ApiResponse;
import com.sina.push.response.PushResult;
import com.sina.push.task.PushTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushLogger {
	private Context context;

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static PushLogger instance;

	private PreferenceUtil preferences;
	/**
	 * Relative root under external storage; each log directory is this root plus the encoded app
	 * id (or unauthapp) plus the encoded uid (or anonymous).
	 */
	public static String LOG_ROOT_DIR = "/pushsdk/.log/";
	/**
	 * Checked by writeLogAsync; while false, records are dropped before any file work.
	 */
	private static boolean writeEnabled = true;

	/**
	 * Monitor shared with LogFileWriteTask, so getLogFile and writeToFile run as one unit per
	 * record within this process; the FileLock taken in writeToFile covers holders outside it.
	 */
	Object fileLock = new Object();
	/**
	 * One worker thread, so recordLog and uploadLogsAsync tasks run strictly in the order they
	 * were submitted.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private PushLogger(Context context) {
		this.context = context;
		this.preferences = PreferenceUtil.getInstance(this.context);
	}

	/**
	 * The context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized PushLogger getInstance(Context context) {
		if (instance == null) {
			instance = new PushLogger(context);
		}
		return instance;
	}

	/**
	 * Slot 1 uses the app id and uid directories, slot 2 the app id with an anonymous user, slot 3
	 * an unauthenticated app with an anonymous user. An unset app id or a uid of 0 or less leaves
	 * that segment empty. An unknown slot or unavailable external storage yields an empty string.
	 */
	private String getLogPathByType(int state) {
		if (FileUtil.isExternalStorageAvailable()) {
			String appId = "", uid = "";
			if (preferences.getAppid() != null)
				appId = EncodeUtil.encode(preferences.getAppid());
			if (preferences.getUid() > 0)
				uid = EncodeUtil.encode(preferences.getUid() + "");
			switch (state) {
			case 1:
				return FileUtil.getExternalStoragePath() + LOG_ROOT_DIR + (appId) + "/" + uid + "/" + "mps_push_log.txt";
			case 2:
				return FileUtil.getExternalStoragePath() + LOG_ROOT_DIR + (appId) + "/"
						+ EncodeUtil.encode("anonymous") + "/" + "mps_push_log.txt";
			case 3:
				return FileUtil.getExternalStoragePath() + LOG_ROOT_DIR
						+ EncodeUtil.encode("unauthapp") + "/" + EncodeUtil.encode("anonymous")
						+ "/" + "mps_push_log.txt";
			}
		}
		return "";
	}

	/**
	 * Serialises the record's JSON on a single line, so records can be joined with commas.
	 */
	private String toJsonString(JSONObject args) {
		LogUtil.verbose("Before Format in format");
		String logLine = "";
		logLine = args.toString();
		LogUtil.verbose("writeLog: " + args.toString());
		return logLine;
	}

	/**
	 * Appends in append mode. The first record goes in bare and each later one gets a leading
	 * comma, so records A then B leave the file as A,B. IO and number-format failures are only
	 * logged; the lock and the stream are released in finally.
	 */
	void writeToFile(File logFile, LogRecord logRecord) {
		FileOutputStream fos = null;
		FileLock lock = null;

		try {
			LogUtil.verbose("Before write File，log =" + logRecord.toString());
			fos = new FileOutputStream(logFile, true);
			// Blocks until an exclusive lock on the whole file is granted, keeping the length
			// check and the writes together.
			lock = fos.getChannel().lock();
			if (logFile.length() > 0) {
				LogUtil.verbose("LogFile existed");
				fos.write(",".getBytes());
				fos.write(formatLog(logRecord).getBytes("UTF-8"));
			} else {
				LogUtil.verbose("LogFile is empty");
				fos.write(formatLog(logRecord).getBytes("UTF-8"));
			}
			fos.flush();

		} catch (IOException e) {
			LogUtil.error("recordLog IO Exception");
			e.printStackTrace();
		} catch (NumberFormatException e) {
			LogUtil.error("recordLog Numberformat Exception" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (lock != null) {
				try {
					lock.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * Only posts the work; getLogFile and writeToFile run when EventDispatcher executes the
	 * LogFileWriteTask.
	 */
	void writeLogAsync(LogRecord logRecord) {
		if (writeEnabled)
			EventDispatcher.getInstance().post(new LogFileWriteTask(this, logRecord));
	}

	/**
	 * Returns the file only when the type is mpslog or gdlog, client logging is on for that type,
	 * storage is writable, the directory is at or under the size cap and an app id is set.
	 * Otherwise it returns null, including when an exception is thrown before the file is created.
	 */
	final File getLogFile(LogRecord logRecord) {
		File file = null;
		String logDirPath;

		try {
			String logType = logRecord.getLogType();
			if (!("mpslog".equals(logType) || "gdlog".equals(logType)))
				return null;
			else {
				if (!preferences.isClientLoggable(logType) || !DeviceInfoUtil.isExternalStorageWritable()) {
					return null;
				}
			}

			logDirPath = getLogDir();
			File logDir = new File(logDirPath);
			// The directory is created before the app id check, so it can exist even when no log
			// gets written.
			if (!logDir.exists()) {
				LogUtil.warning("logDir 不存在 ，新建 result =  "
						+ logDir.mkdirs());
			}
			// 日志目录超过3MB后不再写入
			if (DeviceInfoUtil.getDirSize(logDir) > 3145728L) {
				LogUtil.warning("logFile overload!");
				return null;
			}

			if (preferences.getAppid() == null) {
				LogUtil.warning("Parameter missing, can't write log!");
				return null;
			}

			// Uses the same directory segments and file name as getLogPathByType, which is what
			// uploads read.
			file = new File(logDir, "mps_push_log.txt");
			LogUtil.verbose("Prepare logFile: " + file.getAbsolutePath()
					+ File.separator + file.getName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * Joins the bare comma-separated content of the three slot files inside one bracket pair. For
	 * example, slot 1 holding {a},{b} and slot 2 holding {c} give [{a},{b},{c}]. A comma is
	 * inserted between pieces unless the text so far already ends with one.
	 */
	private String buildUploadJson() {

		JSONArray uploadLogs = new JSONArray();
		HashMap<String, JSONArray> tempMap = new HashMap<String, JSONArray>();
		StringBuilder tempBuilder = new StringBuilder("[");

		String mostSince = FileUtil.readFile(getLogPathByType(1));
		if (!TextUtils.isEmpty(mostSince)) {
			tempBuilder.append(mostSince);
		}
		String oneSince = FileUtil.readFile(getLogPathByType(2));
		if (!TextUtils.isEmpty(oneSince)) {
			if (tempBuilder.charAt(tempBuilder.length() - 1) != ',')
				tempBuilder.append(',');
			tempBuilder.append(oneSince);
		}
		String twoSince = FileUtil.readFile(getLogPathByType(3));
		if (!TextUtils.isEmpty(twoSince)) {
			if (tempBuilder.charAt(tempBuilder.length() - 1) != ',')
				tempBuilder.append(',');
			tempBuilder.append(twoSince);
		}

		JSONArray logs = null;
		tempBuilder.append("]");

		try {
			logs = new JSONArray(tempBuilder.toString());

			// Groups objects by their act value and strips act from each: {act:x,k:1},{act:x,k:2}
			// become [{k:1},{k:2}] under x. Entries that aren't objects are skipped, and a missing
			// act groups under the empty string.
			for (int i = 0; i < logs.length(); i++) {
				JSONObject log = logs.optJSONObject(i);
				if (log != null) {
					String act = log.optString("act");
					JSONArray oldLogs = tempMap.get(act);
					if (oldLogs == null) {
						oldLogs = new JSONArray();
						tempMap.put(act, oldLogs);
					}
					log.remove("act");
					oldLogs.put(log);
				}
			}
		} catch (JSONException e) {
			LogUtil.error("buildJsonString JSONException");
			FileUtil.deleteFile(this.getLogPathByType(1), 0);
			FileUtil.deleteFile(this.getLogPathByType(2), 0);
			FileUtil.deleteFile(this.getLogPathByType(3), 0);
			e.printStackTrace();
		}

		try {
			// Produces [{act:x, logs:[...]}, ...]; group order follows HashMap iteration, not file
			// order.
			for (String key : tempMap.keySet()) {
				JSONObject actLogs = new JSONObject();
				actLogs.put("act", key);
				actLogs.put("logs", tempMap.get(key));
				uploadLogs.put(actLogs);
			}

		} catch (JSONException e) {
			LogUtil.error("buildJsonString JSONException");
			FileUtil.deleteFile(this.getLogPathByType(1), 0);
			FileUtil.deleteFile(this.getLogPathByType(2), 0);
			FileUtil.deleteFile(this.getLogPathByType(3), 0);
			e.printStackTrace();
		}

		LogUtil.debug("uploadLogs =" + uploadLogs.toString());

		// An empty string means nothing to send, and uploadLogs returns early on it.
		return uploadLogs.length() != 0 ? uploadLogs.toString() : "";
	}

	/**
	 * Yields an empty string for a null record or when toJson throws.
	 */
	private String formatLog(LogRecord logRecord) {
		String ret = "";
		if (logRecord == null) {
			LogUtil.verbose("log is null");
			return ret;
		}
		try {
			JSONObject args = logRecord.toJson();
			LogUtil.verbose("before format, args: " + logRecord.toString());
			ret = toJsonString(args);
		} catch (JSONException e) {
			LogUtil.error("formatLog JsonException");
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Builds the same segments as getLogPathByType, falling back to unauthapp when no app id is
	 * set and to anonymous when the uid is 0 or less; the result always ends with a slash.
	 */
	public String getLogPath() {
		String logPath = LOG_ROOT_DIR;
		if (preferences.getAppid() != null) {
			logPath = logPath + EncodeUtil.encode(preferences.getAppid()) + "/";
		} else {
			logPath = logPath + EncodeUtil.encode("unauthapp") + "/";
		}

		if (preferences.getUid() > 0) {
			long uid = preferences.getUid();
			logPath = logPath
					+ EncodeUtil.encode(uid + "") + "/";
		} else {
			logPath = logPath + EncodeUtil.encode("anonymous") + "/";
		}
		LogUtil.debug("logPath  =  " + logPath);
		return logPath;
	}

	/**
	 * Runs after any record tasks already queued on the same thread.
	 */
	public void uploadLogsAsync(PushTask pushTask, String mflux_android, String mflux_weiway, String deviceId) {
		executor.execute(new LogUploadTask(this, pushTask, mflux_android, mflux_weiway, deviceId));
	}
	
	public void recordLog(LogRecord logRecord) {
		executor.execute(new LogRecordTask(this, logRecord));
	}

	/**
	 * Records only PushApiException errors, and only when user logging is enabled. The row holds
	 * the device id, URL, response code and data, and a local timestamp in
	 * year_month_day_hour:minute:second form.
	 */
	public void recordApiError(Exception e, String reqUrl) {
		if (!DeviceInfoUtil.isUserLogEnabled(context)) {
			return;
		}

		if (e instanceof PushApiException) {
			ApiResponse response = ((PushApiException) e).getResponse();
			ContentValues values = new ContentValues();
			values.put("device_id",
					PreferenceUtil.getDeviceIdFormWeibo(context));
			values.put("request_url", reqUrl);
			values.put("response_code", response.getCode());
			values.put("response_data", response.getData());
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy_MM_dd_HH:mm:ss");
			values.put("start_time", df.format(new Date()).toString());
			// The row goes to the app's own provider authority, the package name plus .userlog,
			// under the pushregisterlog path.
			context.getContentResolver().insert(
					Uri.parse("content://" + context.getPackageName()
							+ ".userlog"
							+ "/pushregisterlog"),
					values);
		}
	}

	/**
	 * Records a request URL tagged mps in the netlog table, only when user logging is enabled.
	 */
	public void recordNetLog(String reqUrl) {
		if (!DeviceInfoUtil.isUserLogEnabled(context)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("type", "mps");
		values.put("url", reqUrl);
		context.getContentResolver().insert(
				Uri.parse("content://" + context.getPackageName() + ".userlog"
						+ "/netlog"), values);
	}

	/**
	 * Absolute directory used by getLogFile: the external storage root followed by the relative
	 * path from getLogPath.
	 */
	public String getLogDir() {
		String logPath = getLogPath();
		String logDirPath = null;
		if (logPath != null)
			logDirPath = Environment.getExternalStorageDirectory().toString()
					+ logPath;
		LogUtil.debug("logDir  =  " + logDirPath);
		return logDirPath;
	}

	/**
	 * Runs on the executor thread. Any null argument aborts the upload, and nothing is sent when
	 * buildUploadJson finds no groups. The three values go out as the aid, wid and pid parameters,
	 * with the JSON as the request body.
	 */
	public void uploadLogs(PushTask pushTask, String mflux_android, String mflux_weiway, String deviceId) {
		boolean uploadResult;
		boolean deleteResult;

		LogUtil.info("LogUpload Start!");
		if (mflux_android == null || mflux_weiway == null || deviceId == null) {
			LogUtil.error("UploadLogs params Error");
			return;
		}
		// 构建Json String
		String jsonString = buildUploadJson();
		LogUtil.info("Upload Json String: " + jsonString);

		if (TextUtils.isEmpty(jsonString)) {
			return;
		}

		// 上传数据
		try {
			Bundle params = new Bundle();
			params.putString("aid", mflux_android);
			params.putString("wid", mflux_weiway);
			params.putString("pid", deviceId);
			byte[] body = FileUtil.toBytes(jsonString.toString());
			try {
				String result = HttpRequester.post("https://upload.logs.example/log",
						params, body, context);
				ResponseParser.checkError(result);
				PushResult resp = ResponseParser.parseResult(result);
				LogUtil.debug("Upload logs result: " + resp.getResultCode());
				if (resp.isSuccess()) {
					uploadResult = true;
				} else {
					uploadResult = false;
				}
			} catch (IOException e) {
				uploadResult = false;
				LogUtil.error("Upload Logs IO Exception", e);
			} catch (PushParseException e) {
				uploadResult = false;
				LogUtil.error("Upload Logs Parse Exception", e);
			} catch (PushApiException e) {
				uploadResult = false;
				LogUtil.error("Upload Logs API Exception", e);
			}
			// 上传成功后清除本地日志
			if (uploadResult) {
				deleteResult = FileUtil.deleteFile(this.getLogPathByType(1), 0);
				// The non-short-circuit OR runs every deletion; the message is logged if at least
				// one file was deleted.
				deleteResult = deleteResult | FileUtil.deleteFile(this.getLogPathByType(2), 0);
				deleteResult = deleteResult | FileUtil.deleteFile(this.getLogPathByType(3), 0);
				if (deleteResult)
					LogUtil.debug("Log Deleted");
				// elapsedRealtime counts milliseconds since boot, so the stored time ignores
				// wall-clock changes but restarts after a reboot.
				pushTask.setLastUploadTime(SystemClock.elapsedRealtime());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			LogUtil.warning("Upload Logs failed!");
		}
	}
	
	/**
	 * Stores an init event of the given type, with a timestamp and the device id, in the
	 * pushinitlog table when user logging is enabled.
	 */
	public void recordInitLog(String type) {
		if (!DeviceInfoUtil.isUserLogEnabled(context)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("type", type);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");
		values.put("time", sdf.format(new Date()).toString());
		values.put("device_id",
				PreferenceUtil.getDeviceIdFormWeibo(context));
		context.getContentResolver().insert(
				Uri.parse("content://" + context.getPackageName() + ".userlog"
						+ "/pushinitlog"), values);
	}
}
