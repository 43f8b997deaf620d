package org.dalmenix.raymanlegends;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Persistent Android-side log for the app.
 *
 * Every app process streams its own logcat into a file under the app's storage,
 * where it survives crashes and can be read back later.
 *
 * A Java thread pumps `logcat`; the moment the process dies the tail of the
 * file shows the crash. Each process logs to its own file so the main and the
 * :game processes never interleave into one stream.
 */
public final class AppLog {
    /**
     * Counts every file in the directory, trace copies included; prune runs before this run's log
     * exists, so up to 13 files can remain afterwards.
     */
    private static final int KEEP_FILES = 12;

    private static boolean sStarted;
    private static File sLogFile;

    private AppLog() {}

    /** Directory holding the logs: the external files dir if available, else the internal one, plus "logs". */
    public static File directory(Context context) {
        File ext = context.getExternalFilesDir(null);
        if (ext == null) ext = context.getFilesDir();
        return new File(ext, "logs");
    }

    /** Start logging. Only the first call per process has an effect. */
    public static synchronized void start(Context context, String procName) {
        // Set before any step that can fail, so a failed directory creation is never retried in
        // this process and append() stays a no-op.
        if (sStarted) return;
        sStarted = true;
        File dir = directory(context);
        // On failure nothing else is installed: no log file, no crash handler, no logcat pump.
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        prune(dir);
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        sLogFile = new File(dir, procName + "-" + stamp + ".log");

        append("Rayman Legends " + procName + " pid " + android.os.Process.myPid()
                + ", " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + ", " + Arrays.toString(Build.SUPPORTED_ABIS) + "\n");

        // Previous runs' exit records, as kept by the system.
        final Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // Runs on its own daemon thread so start() does not wait for the exit-history query; its
        // dump can land after early logcat lines.
        Thread exits = new Thread(() -> recordPreviousExits(app, dir, procName), "AppLogExits");
        exits.setDaemon(true);
        exits.start();

        // Record Java crashes ourselves, then hand over to the previous handler.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            // append() opens, writes and closes the file itself, so the trace is on disk before
            // the previous handler ends the process.
            append("\nUNCAUGHT EXCEPTION in thread " + thread.getName() + ":\n" + sw + "\n");
            // Chaining keeps the platform's normal crash handling; skipping it would leave crashed
            // threads unreported to the system.
            if (previous != null) previous.uncaughtException(thread, throwable);
        });

        // The pump gets its own reference, so it never reads the shared static field off the lock.
        final File out = sLogFile;
        Thread pump = new Thread(() -> pumpLogcat(out), "AppLog");
        pump.setDaemon(true);
        pump.start();
    }

    /** Format the game process's most recent crash/kill from the OS's exit history. */
    public static String recentGameCrash(Context context) {
        // ApplicationExitInfo needs API 30; older devices always get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ApplicationExitInfo> exits =
                    am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 6);
            final String gameProc = context.getPackageName() + ":game";
            // Only the newest :game record is judged: the loop returns on the first match,
            // whatever its reason.
            for (ApplicationExitInfo info : exits) {
                if (!gameProc.equals(info.getProcessName())) continue;
                int reason = info.getReason();
                // Only a failure within the last 25 seconds counts; any other latest exit gives null.
                if ((reason == ApplicationExitInfo.REASON_CRASH_NATIVE
                        || reason == ApplicationExitInfo.REASON_CRASH
                        || reason == ApplicationExitInfo.REASON_ANR
                        || reason == ApplicationExitInfo.REASON_INITIALIZATION_FAILURE)
                        && System.currentTimeMillis() - info.getTimestamp() < 25_000) {
                    return reasonName(reason)
                            + (info.getDescription() != null ? ": " + info.getDescription() : "");
                }
                return null;
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    /** The file the current process writes to, for log viewers. Null until start(). */
    public static synchronized File currentFile() {
        return sLogFile;
    }

    /**
     * No-op before start() or when the directory could not be made. Synchronized only against
     * other append() calls; the pump writes through its own append-mode stream.
     */
    public static synchronized void append(String line) {
        if (sLogFile == null) return;
        try (FileOutputStream out = new FileOutputStream(sLogFile, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    private static void pumpLogcat(File file) {
        Process logcat;
        try {
            // -T 300 starts with the last 300 lines already in the log.
            logcat = new ProcessBuilder("logcat", "-v", "threadtime", "-T", "300")
                    .redirectErrorStream(true).start();
        } catch (IOException e) {
            // Without logcat, the file holds only the header, exit records and uncaught
            // exceptions.
            return;
        }
        // No filter: every line is kept.
        try (BufferedReader reader = new BufferedReader(
                     new InputStreamReader(logcat.getInputStream(), StandardCharsets.UTF_8));
             BufferedOutputStream out = new BufferedOutputStream(
                     new FileOutputStream(file, true), 32 * 1024)) {
            String line;
            // The loop ends only when logcat's output closes.
            while ((line = reader.readLine()) != null) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
                out.write('\n');
                // Flushing only when no more input is buffered batches bursts into the 32 KB
                // buffer, yet leaves the file current whenever logcat goes quiet, so the tail is
                // there when the process dies.
                if (!reader.ready()) out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /** Dump the OS's exit history + any stored native crash or ANR trace into the log. */
    private static void recordPreviousExits(Context context, File dir, String procName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ApplicationExitInfo> exits =
                    am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 6);
            String wantProcess = context.getPackageName()
                    + (procName.equals("game") ? ":game" : "");
            StringBuilder dump = new StringBuilder();
            dump.append("Previous exits of ").append(wantProcess).append(":\n");
            boolean any = false;
            for (ApplicationExitInfo info : exits) {
                if (!wantProcess.equals(info.getProcessName())) continue;
                any = true;
                dump.append("  ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                .format(new Date(info.getTimestamp())))
                        .append(" reason=").append(reasonName(info.getReason()))
                        .append(" status=").append(info.getStatus())
                        .append(" description=").append(info.getDescription()).append('\n');
                // Copy native crash and ANR traces next to the logs, once per exit.
                if (info.getReason() == ApplicationExitInfo.REASON_CRASH_NATIVE
                        || info.getReason() == ApplicationExitInfo.REASON_ANR) {
                    // The stream is null when the system kept no trace for this exit.
                    try (InputStream trace = info.getTraceInputStream()) {
                        if (trace != null) {
                            String name = procName + "-"
                                    + (info.getReason() == ApplicationExitInfo.REASON_ANR ? "anr-" : "tombstone-")
                                    + info.getTimestamp() + ".bin";
                            File out = new File(dir, name);
                            // Names are built from process, kind and exit timestamp, so an exit
                            // already copied by an earlier run is skipped.
                            if (!out.exists()) {
                                try (OutputStream os = new FileOutputStream(out)) {
                                    byte[] buf = new byte[16 * 1024];
                                    int n;
                                    while ((n = trace.read(buf)) > 0) os.write(buf, 0, n);
                                }
                                dump.append("    saved ").append(name).append('\n');
                            }
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
            // Nothing is written when no record matches this process.
            if (any) append(dump.toString());
        } catch (RuntimeException ignored) {
        }
    }

    private static String reasonName(int reason) {
        switch (reason) {
            case ApplicationExitInfo.REASON_CRASH_NATIVE: return "CRASH_NATIVE";
            case ApplicationExitInfo.REASON_CRASH: return "CRASH (Java)";
            case ApplicationExitInfo.REASON_ANR: return "ANR";
            case ApplicationExitInfo.REASON_LOW_MEMORY: return "LOW_MEMORY";
            case ApplicationExitInfo.REASON_SIGNALED: return "SIGNALED";
            case ApplicationExitInfo.REASON_EXIT_SELF: return "EXIT_SELF";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE: return "INITIALIZATION_FAILURE";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE: return "PERMISSION_CHANGE";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE: return "EXCESSIVE_RESOURCE_USAGE";
            case ApplicationExitInfo.REASON_USER_REQUESTED: return "USER_REQUESTED";
            case ApplicationExitInfo.REASON_USER_STOPPED: return "USER_STOPPED";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED: return "DEPENDENCY_DIED";
            // Unlisted codes still show their number.
            default: return "OTHER(" + reason + ")";
        }
    }

    private static void prune(File dir) {
        File[] files = dir.listFiles();
        if (files == null || files.length <= KEEP_FILES) return;
        // Oldest first by modification time; delete failures are ignored.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - KEEP_FILES; i++) files[i].delete();
    }
}
