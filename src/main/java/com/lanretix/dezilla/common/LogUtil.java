/*
 * Sends every log call through one private print method, which builds the text once, writes it to
 * the Android log at the chosen priority and then appends a timestamped copy to a file. The file
 * is a static field that setLogFile sets; until it is set, lines reach only the Android log.
 * setLogFile and append are both static synchronized, so they share the class lock and each line
 * is written whole before another thread's line.
 */
package com.lanretix.dezilla.common;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * ログ出力の共通処理. Every form the app calls is kept; each writes through android.util.Log at the
 * level its name suggests (the one-letter forms follow the same pattern as their neighbours), and
 * appends the line to the log file that the log viewer shows, once the application has set it.
 */
public abstract class LogUtil {
    /**
     * Null until setLogFile runs; append reads it under the class lock, so a new file takes effect
     * from the next line on.
     */
    private static File logFile;

    /** The file that the lines are also appended to (LogCheckFragment.getLogFile). */
    public static synchronized void setLogFile(File file) {
        logFile = file;
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        // With no throwable, String.valueOf turns a null message into the text "null".
        String text = String.valueOf(msg);
        if (tr != null) {
            // With a throwable, a null message is dropped instead of printed as "null", and the
            // stack trace follows on its own line; e.g. error(tag, tr) logs the trace alone.
            text = (msg == null ? "" : msg + '\n') + Log.getStackTraceString(tr);
        }
        // Log.println is given the tag through String.valueOf, so a null tag appears as "null".
        Log.println(priority, String.valueOf(tag), text);
        // One Date feeds both %tF (date) and %<tT (time), so they cannot disagree. The level
        // letter is picked by priority - VERBOSE: VERBOSE gives index 0, 'V', and ERROR gives
        // index 4, 'E'. %n ends every record.
        append(String.format("%tF %<tT %s/%s: %s%n", new Date(), "VDIWEA".charAt(priority - Log.VERBOSE), tag, text));
    }

    private static synchronized void append(String line) {
        if (logFile == null) {
            return;
        }
        // Missing parent directories are created before each write, so the first line also works
        // in a directory that does not exist yet.
        logFile.getParentFile().mkdirs();
        // Each line opens the file in append mode and closes it, so every line is on disk once the
        // call returns.
        try (FileWriter out = new FileWriter(logFile, true)) {
            out.write(line);
        } catch (IOException e) {
            // A failed write goes only to the Android log; the caller is not told and the line is
            // not kept.
            Log.w("LogUtil", "append", e);
        }
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void trace(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void f(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public static void a(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void h(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void logDebug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void logCall(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void logParse(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void logResponse(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void logInfo(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void warning(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    public static void c(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    /**
     * Throwable-only form: the message is null, so only the stack trace is logged.
     */
    public static void error(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }

    public static void b(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void k(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }

    public static void exception(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void errorWithException(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void logException(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void logFailure(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void printException(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }

    public static void printStackTrace(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }
}
