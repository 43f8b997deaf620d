package org.dalmenix.raymanlegends;

import android.hardware.input.InputManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.libsdl.app.SDLActivity;

import java.io.File;

/**
 * The game screen, in the ":game" process. SDL runs the game's native main with getArguments();
 * the touch pad lies over the game surface and hides while a physical controller is connected.
 */
public class RaymanLegendsActivity extends SDLActivity implements InputManager.InputDeviceListener {
    /** True from onCreate to onDestroy; the launcher asks it before starting a second game. */
    private static volatile boolean sessionActive;

    private TouchControllerView pad;

    static boolean isSessionActive() {
        return sessionActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sessionActive = true;
        AppLog.start(this, "game");
        super.onCreate(savedInstanceState);
        pad = new TouchControllerView(this);
        addContentView(pad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSystemService(InputManager.class).registerInputDeviceListener(this, null);
    }

    @Override
    protected void onDestroy() {
        getSystemService(InputManager.class).unregisterInputDeviceListener(this);
        sessionActive = false;
        super.onDestroy();
    }

    /** The game folder, as the launcher configured it, and the enabled custom driver's library. */
    @Override
    protected String[] getArguments() {
        File root = getExternalFilesDir(null);
        File fallback = new File(root != null ? root : getFilesDir(), "game");
        String game = RaymanSettings.getConfiguredGameDirectory(this, fallback).getAbsolutePath();
        CustomGpuDriver.Driver driver = CustomGpuDriver.installed(this);
        if (driver != null && driver.enabled)
            return new String[] {game, driver.library.getAbsolutePath()};
        return new String[] {game};
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        pad.refreshForPhysicalController();
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        pad.refreshForPhysicalController();
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
    }
}
