/*
 * Robolectric tests of AppLog, the log each process keeps on disk. setUp clears AppLog's static
 * start flag so each test can call start as a newly started process would. tearDown restores the
 * default uncaught-exception handler, which the first test shows start replaces with one that logs
 * the crash and then forwards it. Other tests check how many old log files survive a start, what a
 * game start writes about earlier exits of the ":game" process, and how recentGameCrash judges
 * them. exit() plants those exit records in the shadow ActivityManager.
 */
package org.dalmenix.raymanlegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The persistent log. */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Name of the game's process. Exits recorded under the bare package name belong to the
     * launcher and must stay out of the game's report.
     */
    private final String game = context.getPackageName() + ":game";
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        // One start per process: each test is a fresh process here.
        ReflectionHelpers.setStaticField(AppLog.class, "sStarted", false);
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void logsHeaderAndUncaughtExceptionsThenHandsThemOn() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        // A recording handler stands in as the previous default, so the test can see the crash
        // handed on after it is logged.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
        AppLog.start(context, "launcher");
        File log = AppLog.currentFile();
        assertTrue(log.getName().startsWith("launcher-"));
        assertTrue(read(log).startsWith("Rayman Legends launcher pid "));

        IllegalStateException crash = new IllegalStateException("boom");
        // Invokes the handler that start installed directly, so the test thread itself does not
        // die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertTrue(read(log).contains("UNCAUGHT EXCEPTION in thread " + Thread.currentThread().getName()
                + ":\njava.lang.IllegalStateException: boom"));
        assertSame(crash, handedOn[0]);
    }

    @Test
    public void keepsTwelveOldFiles() throws Exception {
        File dir = AppLog.directory(context);
        Files.createDirectories(dir.toPath());
        for (int i = 0; i < 15; i++) {
            File old = new File(dir, "old-" + i + ".log");
            Files.write(old.toPath(), new byte[] {1});
            // Times of 1,000,000 to 15,000,000 ms rise with i, so old-0, old-1 and old-2 are the
            // three oldest files.
            old.setLastModified(1_000_000L * (i + 1));
        }
        AppLog.start(context, "launcher");
        // 13 files: the twelve newest old ones plus the log this start opens.
        assertEquals(13, dir.list().length);
        for (int i = 0; i < 3; i++) assertTrue(!new File(dir, "old-" + i + ".log").exists());
    }

    @Test
    public void previousGameExitsAreRecordedWithTheirTraces() throws Exception {
        long when = System.currentTimeMillis() - 60_000;
        exit(game, ApplicationExitInfo.REASON_CRASH_NATIVE, when, "signal 11");
        exit(context.getPackageName(), ApplicationExitInfo.REASON_ANR, when, "launcher anr");
        AppLog.start(context, "game");
        // The test waits up to 5 s for the section rather than reading the log at once.
        assertTrue(Phone.waitFor(5000, () -> read(AppLog.currentFile()).contains("Previous exits of " + game + ":\n")));
        String log = read(AppLog.currentFile());
        // status=0 because exit() sets no status; the description follows as given.
        assertTrue(log, log.contains(" reason=CRASH_NATIVE status=0 description=signal 11\n"));
        assertTrue(log, !log.contains("launcher anr"));
        // Each trace stream is saved in the log directory as game-tombstone-<timestamp>.bin and is
        // named under its exit.
        assertTrue(log, log.contains("    saved game-tombstone-" + when + ".bin\n"));
        assertEquals("trace", read(new File(AppLog.directory(context), "game-tombstone-" + when + ".bin")));
    }

    @Test
    public void recentGameCrashJudgesOnlyTheNewestGameExit() {
        long now = System.currentTimeMillis();
        // A crash 60 s old is past the 25 s window, so no recent crash is reported.
        exit(game, ApplicationExitInfo.REASON_CRASH, now - 60_000, "old");
        assertNull("older than 25 s", AppLog.recentGameCrash(context));
        // One second old, a Java crash is reported as its reason label followed by its
        // description.
        exit(game, ApplicationExitInfo.REASON_CRASH, now - 1_000, "fresh");
        assertEquals("CRASH (Java): fresh", AppLog.recentGameCrash(context));
        // A newer user-requested exit hides the fresh crash, because only the newest game exit is
        // judged.
        exit(game, ApplicationExitInfo.REASON_USER_REQUESTED, now, "closed");
        assertNull("the newest exit is no crash", AppLog.recentGameCrash(context));
    }

    private void exit(String process, int reason, long when, String description) {
        shadowOf(context.getSystemService(ActivityManager.class)).addApplicationExitInfo(
                ApplicationExitInfoBuilder.newBuilder().setProcessName(process).setReason(reason)
                        .setTimestamp(when).setDescription(description)
                        .setTraceInputStream(new ByteArrayInputStream("trace".getBytes(StandardCharsets.UTF_8)))
                        .build());
    }

    /**
     * Wraps IOException in AssertionError so the read can sit inside the condition lambdas given
     * to Phone.waitFor.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
