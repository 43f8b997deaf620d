/*
 * Stand-in for the game's room host (the game that opens rooms is not part of this project).
 * Run: java stubs/RoomHost.java [room name]
 * Announces the room each second with "RLB" packets to UDP 47201 at 127.0.0.1, or at the address
 * that -Dannounce=ADDRESS gives; answers joins on UDP 47200 with "RLS"; prints each pad state it
 * receives and each leave.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class RoomHost {
    static final int HOST_PORT = 47200;
    static final int ANNOUNCE_PORT = 47201;
    static final int MAX_PLAYERS = 4;

    /** Controllers by slot: slot n (from 1) is players[n - 1]. */
    static final SocketAddress[] players = new SocketAddress[MAX_PLAYERS];

    public static void main(String[] args) throws Exception {
        byte[] room = (args.length > 0 ? args[0] : "Room").getBytes(StandardCharsets.UTF_8);
        InetAddress announceTo = InetAddress.getByName(System.getProperty("announce", "127.0.0.1"));
        try (DatagramSocket socket = new DatagramSocket(HOST_PORT)) {
            Thread announcer = new Thread(() -> announce(socket, announceTo, room), "announce");
            announcer.setDaemon(true);
            announcer.start();
            System.out.println("Room " + new String(room, StandardCharsets.UTF_8) + " on port "
                    + HOST_PORT + ", announced to " + announceTo.getHostAddress() + ":" + ANNOUNCE_PORT);
            byte[] buf = new byte[512];
            while (true) {
                DatagramPacket pkt = new DatagramPacket(buf, buf.length);
                socket.receive(pkt);
                if (pkt.getLength() < 3 || buf[0] != 'R' || buf[1] != 'L') continue;
                SocketAddress from = pkt.getSocketAddress();
                int slot = slotOf(from);
                ByteBuffer in = ByteBuffer.wrap(buf, 3, pkt.getLength() - 3);
                if (buf[2] == 'J') {
                    String name = new String(buf, 3, pkt.getLength() - 3, StandardCharsets.UTF_8);
                    if (slot == 0) slot = take(from, name);
                    if (slot == 0) continue;
                    byte[] answer = ByteBuffer.allocate(6 + room.length).put(new byte[] {'R', 'L', 'S',
                            (byte) slot, (byte) count(), (byte) MAX_PLAYERS}).put(room).array();
                    socket.send(new DatagramPacket(answer, answer.length, from));
                } else if (buf[2] == 'P' && slot != 0 && in.remaining() >= 28) {
                    System.out.printf("player %d buttons %08x lx %.2f ly %.2f rx %.2f ry %.2f lt %.2f rt %.2f%n",
                            slot, in.getInt(), in.getFloat(), in.getFloat(), in.getFloat(),
                            in.getFloat(), in.getFloat(), in.getFloat());
                } else if (buf[2] == 'Q' && slot != 0) {
                    synchronized (players) {
                        players[slot - 1] = null;
                    }
                    System.out.println("player " + slot + " left");
                }
            }
        }
    }

    /** "RLB", three unused bytes, players and max, then the room name from byte 8. */
    static void announce(DatagramSocket socket, InetAddress to, byte[] room) {
        try {
            while (true) {
                byte[] beacon = ByteBuffer.allocate(8 + room.length).put(new byte[] {'R', 'L', 'B', 0, 0, 0,
                        (byte) count(), (byte) MAX_PLAYERS}).put(room).array();
                socket.send(new DatagramPacket(beacon, beacon.length, to, ANNOUNCE_PORT));
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            System.out.println("announcing stopped: " + e);
        }
    }

    static int slotOf(SocketAddress address) {
        synchronized (players) {
            for (int i = 0; i < MAX_PLAYERS; i++) if (address.equals(players[i])) return i + 1;
        }
        return 0;
    }

    /** The first free slot for a new controller, or 0 when the room is full. */
    static int take(SocketAddress address, String name) {
        synchronized (players) {
            for (int i = 0; i < MAX_PLAYERS; i++) {
                if (players[i] == null) {
                    players[i] = address;
                    System.out.println("player " + (i + 1) + " joined: " + name + " from " + address);
                    return i + 1;
                }
            }
        }
        System.out.println("room full, " + name + " from " + address + " not admitted");
        return 0;
    }

    static int count() {
        int n = 0;
        synchronized (players) {
            for (SocketAddress player : players) if (player != null) n++;
        }
        return n;
    }
}
