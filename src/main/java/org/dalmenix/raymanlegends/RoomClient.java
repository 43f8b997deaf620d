package org.dalmenix.raymanlegends;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A phone controller's link to a room host over UDP (host port 47200). Every packet starts with
 * three magic bytes. To the host: "RLJ" + name (join, repeated each second), "RLP" + buttons (int)
 * + six floats (pad state), "RLQ" (leave). From the host: "RLS" + slot + players + max (a byte
 * each) + room name. All sends run on one sender thread, never on the UI thread.
 */
final class RoomClient {
    static final int HOST_PORT = 47200;
    private static final long SILENCE_MS = 3000;

    private static RoomClient current;

    private final String ip;
    private final DatagramSocket socket;
    private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "room-send");
        thread.setDaemon(true);
        return thread;
    });
    private final long joinedAt = System.currentTimeMillis();
    /** Resolved on the sender thread at its first send. */
    private InetAddress host;
    private volatile long lastAnswer;
    private volatile String answer;

    private RoomClient(String ip, String name) throws SocketException {
        this.ip = ip;
        socket = new DatagramSocket();
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        sender.scheduleWithFixedDelay(() -> send(packet("RLJ", text.length).put(text)),
                0, 1, TimeUnit.SECONDS);
        Thread receiver = new Thread(this::receive, "room-client");
        receiver.setDaemon(true);
        receiver.start();
    }

    /** Leaves any earlier room and joins the host at ip; no room when no socket can be opened. */
    static synchronized void join(String ip, String name) {
        leave();
        try {
            current = new RoomClient(ip, name);
        } catch (SocketException ignored) {
        }
    }

    static synchronized RoomClient get() {
        return current;
    }

    static synchronized void leave() {
        if (current == null) return;
        current.close();
        current = null;
    }

    String status() {
        long now = System.currentTimeMillis();
        if (now - (lastAnswer != 0 ? lastAnswer : joinedAt) > SILENCE_MS) return "No answer from " + ip;
        return lastAnswer == 0 ? "Joining " + ip + "..." : answer;
    }

    void sendState(int buttons, float lx, float ly, float rx, float ry, float lt, float rt) {
        ByteBuffer packet = packet("RLP", 4 + 6 * 4).putInt(buttons)
                .putFloat(lx).putFloat(ly).putFloat(rx).putFloat(ry).putFloat(lt).putFloat(rt);
        sender.execute(() -> send(packet));
    }

    private static ByteBuffer packet(String magic, int size) {
        return ByteBuffer.allocate(3 + size).put(magic.getBytes(StandardCharsets.US_ASCII));
    }

    /** Runs on the sender thread. */
    private void send(ByteBuffer packet) {
        try {
            if (host == null) host = InetAddress.getByName(ip);
            socket.send(new DatagramPacket(packet.array(), packet.position(), host, HOST_PORT));
        } catch (IOException ignored) {
            // Unreachable host: status() reports the silence.
        }
    }

    private void receive() {
        byte[] buf = new byte[64];
        while (!socket.isClosed()) {
            try {
                DatagramPacket pkt = new DatagramPacket(buf, buf.length);
                socket.receive(pkt);
                if (pkt.getLength() < 6 || buf[0] != 'R' || buf[1] != 'L' || buf[2] != 'S') continue;
                String room = new String(buf, 6, pkt.getLength() - 6, StandardCharsets.UTF_8).trim();
                answer = "Player " + buf[3] + " in " + room + " (" + buf[4] + "/" + buf[5] + ")";
                lastAnswer = System.currentTimeMillis();
            } catch (IOException e) {
                // Closed by close(), or a passing error.
            }
        }
    }

    private void close() {
        sender.execute(() -> {
            send(packet("RLQ", 0));
            socket.close();
        });
        sender.shutdown();
    }
}
