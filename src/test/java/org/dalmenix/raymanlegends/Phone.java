package org.dalmenix.raymanlegends;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the phone the app needs (arm64-v8a, Vulkan; API 35 from robolectric.properties). */
final class Phone {
    private Phone() {}

    static void arm64WithVulkan() {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
    }

    /** Lets the main looper and the app's own threads run for about ms milliseconds. */
    static void run(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs until check is true, for at most ms milliseconds; the last check's answer. */
    static boolean waitFor(long ms, java.util.function.BooleanSupplier check)
            throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !check.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) return false;
            run(50);
        }
        return true;
    }

    /** Every view of type under root, root included. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), type));
        }
        return found;
    }

    /** Clicks the first text view under root whose text starts with text. */
    static void click(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().toString().startsWith(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("nothing reads " + text + " in:\n" + texts(root));
    }

    /** The visible texts under view, one a line. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : text + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }
}
