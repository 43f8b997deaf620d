package org.dalmenix.raymanlegends;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Test helper: a UDP socket on 127.0.0.1 at the host port, standing for a room host. */
final class FakeHost implements AutoCloseable {
    private final DatagramSocket socket = new DatagramSocket(null);
    private SocketAddress controller;

    FakeHost() throws IOException {
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", RoomClient.HOST_PORT));
        socket.setSoTimeout(100);
    }

    /** What follows the magic in the next packet that starts with it; null after 5 s. */
    ByteBuffer next(String magic) throws IOException {
        byte[] buf = new byte[512];
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            DatagramPacket pkt = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(pkt);
            } catch (SocketTimeoutException e) {
                continue;
            }
            controller = pkt.getSocketAddress();
            if (new String(buf, 0, 3, StandardCharsets.US_ASCII).equals(magic))
                return ByteBuffer.wrap(buf, 3, pkt.getLength() - 3).slice();
        }
        return null;
    }

    /** "RLS" to the controller heard last. */
    void answer(int slot, int players, int max, String room) throws IOException {
        byte[] name = room.getBytes(StandardCharsets.UTF_8);
        byte[] data = ByteBuffer.allocate(6 + name.length)
                .put(new byte[] {'R', 'L', 'S', (byte) slot, (byte) players, (byte) max}).put(name).array();
        socket.send(new DatagramPacket(data, data.length, controller));
    }

    @Override
    public void close() {
        socket.close();
    }
}
