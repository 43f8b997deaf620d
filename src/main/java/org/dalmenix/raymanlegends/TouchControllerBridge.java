package org.dalmenix.raymanlegends;

/**
 * Where the touch pad's state goes: to the joined room while there is one, else to the game's
 * native virtual pad. Buttons -1 means the pad is gone.
 */
final class TouchControllerBridge {
    private TouchControllerBridge() {}

    /** False when the state could not be delivered (no room, and the game's library not loaded). */
    static boolean trySetState(int buttons, float lx, float ly, float rx, float ry,
            float lt, float rt) {
        RoomClient room = RoomClient.get();
        if (room != null) {
            room.sendState(buttons, lx, ly, rx, ry, lt, rt);
            return true;
        }
        try {
            nativeSetState(buttons, lx, ly, rx, ry, lt, rt);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    /** Provided by the game's native library. */
    private static native void nativeSetState(int buttons, float lx, float ly, float rx, float ry,
            float lt, float rt);
}
