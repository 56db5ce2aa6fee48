/*
 * Appends one timestamped line to a per-day log file under the given subdirectory of the external
 * storage log root. Nothing is written when the message or the directory name is empty.
 */
package com.weibo.mobileads.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class LogWriteTask implements Runnable {
    final String message;

    final String dirName;

    final AdLogger logger;

    LogWriteTask(AdLogger aLogger, String dir, String msg) {
        logger = aLogger;
        dirName = dir;
        message = msg;
    }

    @Override
    public void run() {
        String dirname = dirName;
        String msg = message;
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(dirname)) {
            FileWriter fileWriter = null;
            try {
                String filepath;
                String rootPath = "";
                // Without mounted external storage the root stays empty, so the path is just the
                // directory name followed by "/".
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //正常情况，sdk存储可读可写
                    rootPath = Environment.getExternalStorageDirectory().toString()
                            + "/sina/weibo/adlog/";
                }
                filepath = rootPath + dirname + "/";
                if (TextUtils.isEmpty(filepath)) {
                    return;
                }

                File file = new File(filepath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // One file per day: directory "show" gives ".../show/" followed by the date in
                // yyyy-MM-dd and ".log".
                filepath += AdLogger.formatDate("yyyy-MM-dd") + ".log";
                file = new File(filepath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // Opened in append mode so earlier lines from the same day are kept. Each line is
                // "[yyyy-MM-dd HH:mm:ss] message" followed by CRLF.
                fileWriter = new FileWriter(file, true);
                StringBuilder builder = new StringBuilder();
                builder.append("[").append(AdLogger.formatDate("yyyy-MM-dd HH:mm:ss"))
                        .append("] ").append(msg).append("\r\n");
                fileWriter.write(builder.toString());
                fileWriter.flush();
            } catch (IOException e) {
                // I/O errors are printed and swallowed; the finally block still closes the writer.
                e.printStackTrace();
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
