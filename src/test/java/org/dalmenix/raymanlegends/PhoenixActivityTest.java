/*
 * Checks under Robolectric that PhoenixActivity, given a process id in its "pid" extra, kills that
 * process, starts LauncherActivity in a cleared new task and finishes, but leaves its own process
 * alive. Both tests go through start, which only creates the activity and does not resume it.
 */
package org.dalmenix.raymanlegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The restart activity. */
@RunWith(RobolectricTestRunner.class)
public class PhoenixActivityTest {
    @Test
    public void killsTheGivenProcessAndOpensTheLauncherInAFreshTask() {
        PhoenixActivity phoenix = start(4242);
        assertTrue(ShadowProcess.wasKilled(4242));
        Intent launcher = shadowOf(phoenix).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with flags requires both bits to be set while allowing any other flags the
        // launcher intent carries.
        assertEquals(flags, launcher.getFlags() & flags);
        assertTrue(phoenix.isFinishing());
    }

    @Test
    public void neverKillsItsOwnProcess() {
        // Process.myPid() is the test's own process id, so this hands the activity its own
        // process.
        start(Process.myPid());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static PhoenixActivity start(int pid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoenixActivity.class)
                .putExtra("pid", pid);
        return Robolectric.buildActivity(PhoenixActivity.class, intent).create().get();
    }
}
