/*
 * Kills the process whose id arrives in the pid extra, starts LauncherActivity as the only
 * activity of a new task, then finishes and ends its own process once destroyed.
 */
package org.dalmenix.raymanlegends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

public final class PhoenixActivity extends Activity {
    static final String EXTRA_PID = "pid";

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        // Kill the previous process, then start the launcher in a fresh task.
        int pid = getIntent().getIntExtra(EXTRA_PID, 0);
        // A missing extra yields 0, which skips the kill, as does this process's own id.
        if (pid > 0 && pid != Process.myPid())
            Process.killProcess(pid);

        Intent launcher = new Intent(this, LauncherActivity.class);
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launcher);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the finish() call in onCreate.
        Process.killProcess(Process.myPid());
    }
}
