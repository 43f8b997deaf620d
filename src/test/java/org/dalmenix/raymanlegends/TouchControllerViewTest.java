/*
 * Drives TouchControllerView with synthetic multi-finger touch events and checks the pad states a
 * FakeHost receives as "RLP" packets after RoomClient joins it under the name "pad". setUp gives
 * each test a fresh host, a join and a view laid out at 1600x900. tearDown leaves the room before
 * closing the host. The coordinates the tests touch are the control positions listed in the class
 * comment.
 */
package org.dalmenix.raymanlegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/** The touch pad, laid out at 1600x900, heard at the bridge through a joined room. */
@RunWith(RobolectricTestRunner.class)
public class TouchControllerViewTest {
    // At 1600x900 the scale is 100: stick radius 105, A at (1376, 689), B at (1471, 594),
    // X at (1281, 594), RT at (1472, 90).
    private FakeHost host;
    private TouchControllerView pad;

    @Before
    public void setUp() throws Exception {
        host = new FakeHost();
        RoomClient.join("127.0.0.1", "pad");
        pad = new TouchControllerView(RuntimeEnvironment.getApplication());
        // The tests' coordinates assume the scale of 100 that goes with this size; laying out at
        // another size would move every control away from them.
        pad.layout(0, 0, 1600, 900);
    }

    @After
    public void tearDown() {
        RoomClient.leave();
        host.close();
    }

    @Test
    public void stickButtonAndTriggerReachTheBridge() throws Exception {
        // The first finger comes down at (200, 600). Moving it 105 pixels up, one stick radius,
        // reads as ly 1 and lx 0.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 0, 200, 600));
        touch(MotionEvent.ACTION_MOVE, 0, 200, 495);
        assertState(0, 0f, 1f, 0f);
        // Pointer 1 going down on A adds bit 0x1000 while the stick finger stays down. Pointer 2
        // on RT then sets the trigger to 1.
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 200, 495, 1376, 689);
        assertState(0x1000, 0f, 1f, 0f);
        touch(MotionEvent.ACTION_POINTER_DOWN, 2, 200, 495, 1376, 689, 1472, 90);
        assertState(0x1000, 0f, 1f, 1f);
        // The stick finger moves to 105 pixels right of where it came down, so the reading becomes
        // lx 1 and ly 0, with A and RT still held.
        touch(MotionEvent.ACTION_MOVE, 0, 305, 600, 1376, 689, 1472, 90);
        assertState(0x1000, 1f, 0f, 1f);
    }

    @Test
    public void touchModesDecideWhichControlsAnswer() throws Exception {
        pad.setTouchMode(1);
        // In touch mode 1 the stick area and X leave the touch unconsumed (onTouchEvent returns
        // false), while B consumes it and sends bit 0x2000.
        assertFalse("stick", touch(MotionEvent.ACTION_DOWN, 0, 200, 600));
        assertFalse("X", touch(MotionEvent.ACTION_DOWN, 0, 1281, 594));
        assertTrue("B", touch(MotionEvent.ACTION_DOWN, 0, 1471, 594));
        assertState(0x2000, 0f, 0f, 0f);

        pad.setTouchMode(0);
        pad.setMenuMode(true);
        // With menu mode on, even a touch on A in mode 0 is not consumed.
        assertFalse("menu mode passes touches on", touch(MotionEvent.ACTION_DOWN, 0, 1376, 689));
    }

    @Test
    public void everyDrawableIdDecodesToABitmap() throws Exception {
        // Reads every static int in R.drawable by reflection, so each drawable resource must
        // decode, and the field name labels a failure.
        for (Field id : R.drawable.class.getFields()) {
            assertNotNull(id.getName(), BitmapFactory.decodeResource(
                    RuntimeEnvironment.getApplication().getResources(), id.getInt(null)));
        }
    }

    /** The next pad state at the host: buttons, left stick and right trigger. */
    private void assertState(int buttons, float lx, float ly, float rt) throws Exception {
        // Each call takes one packet from the host, so states are checked in the order the view
        // sent them.
        ByteBuffer state = host.next("RLP");
        assertNotNull("no pad state", state);
        assertEquals(buttons, state.getInt());
        assertEquals(lx, state.getFloat(), 0.01f);
        assertEquals(ly, state.getFloat(), 0.01f);
        // The three middle floats are expected to stay exactly 0, because no touch in these tests
        // drives them.
        assertEquals(0f, state.getFloat(), 0f);
        assertEquals(0f, state.getFloat(), 0f);
        assertEquals(0f, state.getFloat(), 0f);
        assertEquals(rt, state.getFloat(), 0f);
    }

    /** A touch event whose pointer i (id i) is at xy[2i], xy[2i+1]; index is the acting pointer. */
    private boolean touch(int action, int index, float... xy) {
        return pad.onTouchEvent(event(action, index, xy));
    }

    static MotionEvent event(int action, int index, float... xy) {
        // Coordinates come in x, y pairs, so the pointer count is half the array length, and
        // pointer i gets id i.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // OR-ing the shifted index into the action names the pointer a POINTER_DOWN refers to; for
        // DOWN and MOVE the tests pass 0. The remaining arguments give zero times, no meta or
        // button state, precision 1 and a touchscreen source.
        return MotionEvent.obtain(0, 0, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
