/*
 * Robolectric tests of ControllerActivity speaking the RoomClient protocol to a FakeHost bound on
 * loopback at the host port. The first test announces a room by sending beacons to port 47201 and
 * checks that stray datagrams add nothing. It then taps the listed room and follows the join,
 * status answer, pad state and leave packets. The second test opens with a "host" extra and
 * watches the status move from joining to silence. try-with-resources closes every socket, so the
 * fixed ports are free for the next test.
 */
package org.dalmenix.raymanlegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The phone controller, against a host socket on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ControllerActivityTest {
    @Test
    public void listsAnnouncedRoomsAndPlaysInTheTappedOne() throws Exception {
        // Two sender addresses on loopback keep the listed room's source apart from the stray
        // datagrams' source.
        try (FakeHost host = new FakeHost();
             DatagramSocket announcer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
             DatagramSocket stranger = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            ActivityController<ControllerActivity> controller =
                    Robolectric.buildActivity(ControllerActivity.class).setup();
            ControllerActivity activity = controller.get();
            // The beacon is resent on each check of the condition, so a beacon that arrives before
            // the activity listens is not the only chance.
            assertTrue("no room listed", Phone.waitFor(5000, () -> {
                send(announcer, beacon("RLB", 2, 4, "Room A"));
                return rooms(activity).size() == 1;
            }));
            // A repeat from the same sender, a short and a foreign datagram add no row.
            send(announcer, beacon("RLB", 3, 4, "Room A"));
            // Five bytes, shorter than the eight-byte beacon header.
            send(stranger, "RLB\0\0".getBytes(StandardCharsets.US_ASCII));
            send(stranger, beacon("XYZ", 1, 4, "Other"));
            Phone.run(1200);
            List<Button> rooms = rooms(activity);
            assertEquals(1, rooms.size());
            // Name, sender address and players/max come from the first beacon; the repeat's 3
            // players left the row unchanged.
            assertEquals("Room A  127.0.0.1  (2/4)", rooms.get(0).getText().toString());

            rooms.get(0).performClick();
            ByteBuffer join = host.next("RLJ");
            assertNotNull("no join", join);
            // The join payload is the device model in UTF-8.
            assertEquals(Build.MODEL, StandardCharsets.UTF_8.decode(join).toString());
            // Answers slot 2 with 3 of 4 players to the address FakeHost heard last; RoomClient
            // formats this as the status text awaited below.
            host.answer(2, 3, 4, "Room A");
            assertTrue(Phone.waitFor(3000, () ->
                    Phone.texts(activity.getWindow().getDecorView()).contains("Player 2 in Room A (3/4)")));

            TouchControllerView pad = Phone.views(activity.getWindow().getDecorView(), TouchControllerView.class).get(0);
            float w = pad.getWidth(), h = pad.getHeight(), scale = Math.min(w / 16f, h / 9f);
            // The touch lands at 86% of the width and 0.95 scale units below 66% of the height,
            // where scale fits 16:9 units in the view. The button there carries bit 0x1000.
            pad.dispatchTouchEvent(TouchControllerViewTest.event(MotionEvent.ACTION_DOWN, 0,
                    w * 0.86f, h * 0.66f + scale * 0.95f));
            // While a room is joined, pad state goes to the host as RLP, with the buttons int
            // first.
            ByteBuffer state = host.next("RLP");
            assertNotNull("no pad state", state);
            assertEquals(0x1000, state.getInt());

            controller.pause().stop().destroy();
            // Destroying the activity leaves the room, which the host sees as RLQ.
            assertNotNull("no leave", host.next("RLQ"));
        }
    }

    @Test
    public void hostExtraJoinsDirectlyAndSilenceIsReported() throws Exception {
        try (FakeHost host = new FakeHost()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControllerActivity.class)
                    .putExtra("host", "127.0.0.1");
            ActivityController<ControllerActivity> controller =
                    Robolectric.buildActivity(ControllerActivity.class, intent).setup();
            View screen = controller.get().getWindow().getDecorView();
            assertNotNull("no join", host.next("RLJ"));
            Phone.run(600);
            // After 600 ms without an answer the status still reads Joining, since RoomClient
            // reports silence only past 3000 ms.
            assertTrue(Phone.texts(screen).contains("Joining 127.0.0.1..."));
            // No answer is ever sent, so the 3000 ms window runs out.
            assertTrue(Phone.waitFor(5000, () -> Phone.texts(screen).contains("No answer from 127.0.0.1")));
            controller.pause().stop().destroy();
        }
    }

    private static byte[] beacon(String magic, int players, int max, String name) {
        // Eight header bytes: the magic, three zero bytes, players and max. The UTF-8 name
        // follows.
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(8 + text.length).put(magic.getBytes(StandardCharsets.US_ASCII))
                .put(new byte[] {0, 0, 0, (byte) players, (byte) max}).put(text).array();
    }

    private static void send(DatagramSocket from, byte[] data) {
        try {
            from.send(new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1", 47201)));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Every Button on screen counts as a room row.
     */
    private static List<Button> rooms(ControllerActivity activity) {
        return Phone.views(activity.getWindow().getDecorView(), Button.class);
    }
}
