package org.dalmenix.raymanlegends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs an activity under Robolectric the way a phone would start it (arm64-v8a with
 * Vulkan) and prints the texts on its screen whenever they change. Not part of the plain test run:
 *   mvn -q test -Dtest=Start [-Dactivity=ControllerActivity] [-Dhost=127.0.0.1] [-Dseconds=5]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Phone.arm64WithVulkan();
        Class<? extends Activity> type = Class.forName(Start.class.getPackage().getName() + "."
                + System.getProperty("activity", "LauncherActivity")).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (System.getProperty("host") != null) intent.putExtra("host", System.getProperty("host"));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        String shown = "";
        for (long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 5);
                System.currentTimeMillis() < end; ) {
            Phone.run(250);
            String texts = Phone.texts(activity.getWindow().getDecorView());
            if (!texts.equals(shown)) System.out.print("--- " + type.getSimpleName() + " shows:\n" + texts);
            shown = texts;
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("--- started " + next.getComponent().getClassName());
        if (activity.isFinishing()) System.out.println("--- " + type.getSimpleName() + " finished");
        controller.pause().stop().destroy();
    }
}
