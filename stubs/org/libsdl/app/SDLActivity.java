/*
 * Stand-in for SDL's activity. The real one loads the game's native library and runs its main with
 * getArguments(); the game is native code that is not part of this project. This stand-in shows a
 * plain surface and logs the arguments that main would be started with.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import java.util.Arrays;

public class SDLActivity extends Activity {
    protected static final String TAG = "SDL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SurfaceView(this));
        Log.i(TAG, "main " + Arrays.toString(getArguments()));
    }

    /** Arguments handed to the game's main. */
    protected String[] getArguments() {
        return new String[0];
    }
}
