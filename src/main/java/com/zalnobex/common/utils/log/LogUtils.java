/*
 * Wraps android.util.Log so that each message is prefixed with the calling method, source file and
 * line, and can also be appended to a file for each day. Each public level method, while holding
 * the class lock, builds a Throwable to read the caller's stack frame into static fields, formats
 * the message with createLog, sends it to logcat tagged with the caller's file name, then hands it
 * to writeLogToFile. setDebuggable and setWriteToFile change global static switches that every
 * later call reads.
 */
package com.zalnobex.common.utils.log;

import android.util.Log;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * description : LogUtils
 */
public class LogUtils {

    /**
     * Each level logs when isDebuggable() and its own flag are true. These flags are all true and
     * have no setter, so setDebuggable(false) silences every level.
     */
    private static boolean mDebuggable = true;
    private static boolean DEBUG_LOG = true;
    private static boolean INFO_LOG = true;
    private static boolean WARN_LOG = true;
    private static boolean ERROR_LOG = true;
    private static boolean VERBOSE_LOG = true;
    private static boolean FILE_LOG = true;

    /**
     * Off by default; while it is off, only f still writes to the file, and that still needs a
     * non-null logDir.
     */
    private static boolean isWriteToFile = false;
    /**
     * Joined to the file name with a "/", so it names a directory; null turns every file write
     * off.
     */
    private static String logDir = "";

    /**
     * These hold the caller of the latest log call. getMethodNames writes them and createLog reads
     * them right after, within one synchronized log method.
     */
    private static String className;//文件名
    private static String methodName;//方法名
    private static int lineNumber;//行数

    /**
     * 是否可以调试  使用TAG过滤
     **/
    public static void setDebuggable(boolean debuggable) {
        mDebuggable = debuggable;
    }

    public static boolean isDebuggable() {
        return mDebuggable;
    }

    /**
     * 日志是否写入文件
     */
    public static void setWriteToFile(boolean isWriteToFile) {
        LogUtils.isWriteToFile = isWriteToFile;
    }

    /**
     * Sets the directory as well; the one-argument form keeps whatever directory was set before.
     */
    public static void setWriteToFile(boolean isWriteToFile, String logDir) {
        LogUtils.isWriteToFile = isWriteToFile;
        LogUtils.logDir = logDir;
    }

    public static boolean isWriteToFile() {
        return isWriteToFile;
    }

    /**
     * 输出的信息，字符串
     */
    private static String createLog(String log) {
        // The result reads method(File.java:line) followed directly by the message with no
        // separator, e.g. onCreate(MainActivity.java:12)started.
        StringBuffer buffer = new StringBuffer();
        buffer.append(methodName);
        buffer.append("(").append(className).append(":").append(lineNumber).append(")");
        buffer.append(log);
        return buffer.toString();
    }

    /**
     * 得到上下文信息
     */
    private static void getMethodNames(StackTraceElement[] sElements) {
        // Index 1 is the frame that called the public log method, because index 0 is that method
        // itself, where the Throwable was made; calling this from anywhere else would record the
        // wrong frame.
        className = sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }

    /**
     * 写入文件
     */
    private static void writeLogToFile(String logType, String text) {
        // && binds before ||, so the write is skipped when logDir is null, or when file logging is
        // off and the type is not f.
        if (!isWriteToFile && !logType.equals("f") || logDir == null) {
            return;
        }
        // Two formats of one instant: the full stamp starts each line and the day names the file,
        // so each day gets its own file.
        DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");//年-月-日-时-分-秒
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//年-月-日
        long timestamp = System.currentTimeMillis();
        Date date = new java.util.Date();
        String dateStr = dataFormat.format(date);
        String dateString = dateFormat.format(date);
        String fileName = logDir + "/" + "log-" + dateString + ".log";
        // Opened in append mode and closed on each call, so lines from earlier calls on the same
        // day are kept.
        try (FileOutputStream logStream = new FileOutputStream(fileName, true)) {
            StringBuffer buffer = new StringBuffer();
            // Each line reads stamp, space, epoch millis, slash, process id, space, type, colon,
            // text.
            buffer.append(dateStr).append(" ").append(timestamp).append("/");
            buffer.append(android.os.Process.myPid()).append(" ").append(logType);
            buffer.append(":").append(text).append("\n");
            logStream.write(buffer.toString().getBytes());
        } catch (Exception e) {
            // Open or write failures only reach logcat, tagged with the last caller's file name,
            // and never reach the caller.
            Log.e(className, e.getMessage());
        }
    }

    /**
     * 错误信息
     */
    public static synchronized void e(String message) {
        if (isDebuggable() && ERROR_LOG) {
            // Built inside this method so that the caller sits at stack index 1 for
            // getMethodNames.
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            getMethodNames(sElements);
            String logStr = createLog(message);
            Log.e(className, logStr);
            writeLogToFile("e", logStr);
        }

    }

    /**
     * 警告信息
     */
    public static synchronized void w(String message) {
        if (isDebuggable() && WARN_LOG) {
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            getMethodNames(sElements);
            String logStr = createLog(message);
            Log.w(className, logStr);
            writeLogToFile("w", logStr);
        }
    }

    /**
     * 警告信息
     */
    public static synchronized void f(String message) {
        // Gated by WARN_LOG and shown at warn level, but its "f" type makes writeLogToFile save it
        // even when file logging is off.
        if (isDebuggable() && WARN_LOG) {
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            getMethodNames(sElements);
            String logStr = createLog(message);
            Log.w(className, logStr);
            writeLogToFile("f", logStr);
        }
    }

    /**
     * 调试信息
     */
    public static synchronized void d(String message) {
        if (isDebuggable() && DEBUG_LOG) {
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            getMethodNames(sElements);
            String logStr = createLog(message);
            Log.d(className, logStr);
            writeLogToFile("d", logStr);
        }
    }

    /**
     * 详细信息
     */
    public static synchronized void v(String message) {
        if (isDebuggable() && VERBOSE_LOG) {
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            getMethodNames(sElements);
            String logStr = createLog(message);
            Log.v(className, logStr);
            writeLogToFile("v", logStr);
        }
    }

    /**
     * 一般信息
     */
    public static synchronized void i(String message) {
        if (isDebuggable() && INFO_LOG) {
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            getMethodNames(sElements);
            String logStr = createLog(message);
            Log.i(className, logStr);
            writeLogToFile("i", logStr);
        }
    }

    public static synchronized void wtf(String message) {
        // Only the global switch gates this level; it has no flag of its own.
        if (isDebuggable()) {
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            getMethodNames(sElements);
            String logStr = createLog(message);
            Log.wtf(className, logStr);
            writeLogToFile("wtf", logStr);
        }
    }
}
