/*
 * Stand-in for SDL's Java controller manager (SDL's Java side is served by no package registry).
 * Only the member this project calls is here.
 */
package org.libsdl.app;

import android.view.InputDevice;

public class SDLControllerManager {
    /** True for a real (not virtual) input device whose sources include joystick or gamepad. */
    public static boolean isDeviceSDLJoystick(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        if (device == null || device.isVirtual()) return false;
        int sources = device.getSources();
        return (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                || (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    }
}
