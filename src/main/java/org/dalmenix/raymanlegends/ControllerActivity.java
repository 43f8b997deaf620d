/*
 * Shows either a list of rooms heard on the local network or, when the intent carries a "host"
 * extra or a room button is tapped, a full-screen touch pad with a status line. A background
 * thread receives UDP announcements on port 47201 and hands each one to the UI thread, where rooms
 * keyed by sender IP become buttons. The volatile searching flag links the two threads: join and
 * onDestroy clear it, and the listener sees that within its 500 ms receive timeout and closes its
 * socket. After joining, a self-reposting runnable copies RoomClient's status into the label every
 * half second.
 */
package org.dalmenix.raymanlegends;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

/** The phone controller for room play. Lists rooms announced on the local network,
 *  or joins the host passed in the intent, and shows the touch pad with the room status. */
public final class ControllerActivity extends Activity {
    private TouchControllerView pad;
    private TextView status;
    private FrameLayout root;
    private LinearLayout list;
    /**
     * Written on the UI thread and read by the listener thread, so volatile lets the loop see the
     * stop.
     */
    private volatile boolean searching;
    /**
     * Keyed by sender IP in arrival order, so repeated announcements from one address add no
     * second button, even if its player count changes.
     */
    private final Map<String, String> rooms = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Keep the screen on while the pad is in use.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        root = new FrameLayout(this);
        root.setBackgroundColor(0xFF101820);
        setContentView(root);
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Created once and reused by join, where the refresh runnable writes into it.
        status = new TextView(this);
        status.setTextColor(0xFFFFFFFF);
        status.setTextSize(16);

        String direct = getIntent().getStringExtra("host");
        // A "host" extra skips the search and connects straight to that address.
        if (direct != null) join(direct); else showSearch();
    }

    private void showSearch() {
        root.removeAllViews();
        LinearLayout ui = new LinearLayout(this);
        ui.setOrientation(LinearLayout.VERTICAL);
        ui.setPadding(48, 32, 48, 32);
        TextView head = new TextView(this);
        head.setTextColor(0xFFFFFFFF);
        head.setTextSize(22);
        head.setText("Rooms on this network");
        ui.addView(head);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ui.addView(list);
        TextView hint = new TextView(this);
        hint.setTextColor(0xFFAAB4C0);
        hint.setText("The host opens a room in Settings & Online > Online. Both phones "
                + "on the same Wi-Fi or hotspot.");
        ui.addView(hint);
        root.addView(ui, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        searching = true;
        // listen blocks on the socket, so it must run off the UI thread.
        new Thread(this::listen, "room-search").start();
    }

    /** Listens for room announcements: "RLB" magic, player counts at 6 and 7, name from byte 8. */
    private void listen() {
        // The socket is created unbound so the reuse flag can be set before binding to the fixed
        // port.
        try (DatagramSocket sock = new DatagramSocket(null)) {
            sock.setReuseAddress(true);
            sock.bind(new InetSocketAddress(47201));
            sock.setSoTimeout(500);
            byte[] buf = new byte[64];
            while (searching) {
                try {
                    DatagramPacket pkt = new DatagramPacket(buf, buf.length);
                    sock.receive(pkt);
                    // Bytes 3 to 5 are not read; anything shorter than the 8-byte header or
                    // without the RLB prefix is dropped.
                    if (pkt.getLength() < 8 || buf[0] != 'R' || buf[1] != 'L' || buf[2] != 'B') continue;
                    String ip = pkt.getAddress().getHostAddress();
                    int players = buf[6], max = buf[7];
                    // The name is at most 24 bytes: a 40-byte packet yields 24, a 20-byte packet
                    // yields 12; trim drops edge NULs and the replace removes inner ones.
                    String room = new String(buf, 8, Math.min(24, pkt.getLength() - 8)).trim();
                    room = room.replace("\0", "");
                    String line = room + "  " + ip + "  (" + players + "/" + max + ")";
                    // addRoom touches views and the rooms map, so it is posted to the UI thread.
                    runOnUiThread(() -> addRoom(ip, line));
                } catch (SocketTimeoutException ignored) {
                }
            }
        } catch (Exception e) {
            // A port in use or a failed socket ends the search; the list says so.
            runOnUiThread(() -> {
                TextView error = new TextView(this);
                error.setTextColor(0xFFFF8A80);
                error.setText("Room search stopped: " + e.getMessage());
                list.addView(error);
            });
        }
    }

    private void addRoom(String ip, String line) {
        // Later packets from an IP already listed are ignored, keeping the first line shown.
        if (list == null || rooms.containsKey(ip)) return;
        rooms.put(ip, line);
        Button b = new Button(this);
        b.setText(line);
        b.setOnClickListener(v -> { searching = false; join(ip); });
        list.addView(b);
    }

    private void join(String ip) {
        searching = false;
        root.removeAllViews();
        pad = new TouchControllerView(this);
        pad.setControlsVisible(true);
        root.addView(pad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(status, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        RoomClient.join(ip, Build.MODEL);
        // A null client leaves the text unchanged; the runnable keeps polling either way.
        status.post(refresh);
    }

    private final Runnable refresh = new Runnable() {
        @Override public void run() {
            RoomClient c = RoomClient.get();
            if (c != null) status.setText(c.status());
            status.postDelayed(this, 500);
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the listener within one timeout and leaves the room.
        searching = false;
        RoomClient.leave();
        super.onDestroy();
    }
}
