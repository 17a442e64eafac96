/*
 * Checks that a Controller turns queued byte packets into button and stick events. QueueConnection
 * stands in for the link: each queued array is one packet whose first byte is the payload length.
 * A handshake of configuration packets is queued before connect, and input packets are queued
 * after it. record attaches listeners that write each event as a string, and the test polls those
 * strings with a timeout. An empty array makes readPacket throw, which ends the stream on
 * disconnect and also stands for a link that drops partway through the handshake.
 */
package com.ixrilia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixrilia.controller.event.ButtonEvent;
import com.ixrilia.controller.event.ButtonListener;
import com.ixrilia.controller.event.JoystickEvent;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** A controller over RFCOMM-style packets, the connection being a queue of packets. */
public class PacketControllerTest {

    /** Packets as the controller sends them: length, then payload. An empty one ends the stream. */
    static final class QueueConnection implements Connection {
        final BlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
        /**
         * Volatile, so a value set by connect or disconnect on one thread is seen by isConnected
         * on another.
         */
        volatile boolean connected;

        void send(int... bytes) {
            // The length byte is the payload size cast to byte. For example, button(...) gives 37
            // ints, so the packet is 38 bytes with 37 in front. Each int is also cast, so 0xFE is
            // stored as the byte -2.
            byte[] packet = new byte[bytes.length + 1];
            packet[0] = (byte) bytes.length;
            for (int i = 0; i < bytes.length; i++) {
                packet[i + 1] = (byte) bytes[i];
            }
            packets.add(packet);
        }

        public byte[] readPacket(byte[] buffer) throws IOException {
            try {
                // Blocks until a packet is queued. The buffer argument is ignored and the queued
                // array is returned itself.
                byte[] packet = packets.take();
                // A zero-length array can only be the sentinel, because send always adds at least
                // the length byte.
                if (packet.length == 0) {
                    throw new IOException("closed");
                }
                return packet;
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }

        public String getName() { return "queue"; }
        public String getUrl() { return "queue://"; }
        public void writePacket(byte[] packet) {}
        public void connect() { connected = true; }
        public boolean isConnected() { return connected; }
        /**
         * Queuing the sentinel wakes any reader blocked in take, and that reader then fails with
         * "closed".
         */
        public void disconnect() { connected = false; packets.add(new byte[0]); }
        public boolean isBuffered() { return false; }
    }

    /** @return the controller's button and stick events, as "down 5", "up 5", "stick x y" */
    static BlockingQueue<String> record(Controller controller) {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        controller.addButtonListener(new ButtonListener() {
            public void onButtonPressed(ButtonEvent e) { events.add("down " + e.getGameAction()); }
            public void onButtonReleased(ButtonEvent e) { events.add("up " + e.getGameAction()); }
        });
        controller.addMotionListener((JoystickEvent e) -> events.add("stick " + e.getX() + " " + e.getY()));
        return events;
    }

    private static int[] button(int index, int action, char label) {
        // Only the first six slots are set. The remaining 31 stay zero, so the payload always has
        // 37 bytes.
        int[] packet = new int[37];
        packet[0] = 0xA1;
        packet[1] = 0x04;
        packet[2] = index;
        packet[3] = action;
        packet[4] = 1;
        packet[5] = label;
        return packet;
    }

    private static void handshake(QueueConnection c, boolean withEnd) {
        // Order of the configuration: a 0x05 packet, descriptions of button 0 (action 5) and
        // button 1 (action 8), two more 0x05 packets, then optionally the 0x05 packet with 0xFF
        // that the test treats as the end of the configuration.
        c.send(0xA1, 0x05, 0x01, 0, 0, 0, 2);
        c.send(button(0, 5, 'A'));
        c.send(button(1, 8, 'D'));
        c.send(0xA1, 0x05, 0x02, 0, 0, 0, 1);
        c.send(0xA1, 0x05, 0x03, 0, 0, 0, 8);
        if (withEnd) {
            c.send(0xA1, 0x05, 0xFF, 0, 0, 0, 0);
        } else {
            // Without the end packet, the sentinel makes the next read throw, so connect fails
            // instead of blocking forever on take.
            c.packets.add(new byte[0]);
        }
    }

    @Test
    public void buttonsAndStickArriveWithTheirGameActionAndScale() throws Exception {
        Controller controller = new Controller();
        BlockingQueue<String> events = record(controller);

        QueueConnection connection = new QueueConnection();
        handshake(connection, true);
        controller.connect(connection);

        // The two 0x07 packets differ only in their third byte, 0x01 against 0xFE. The test
        // expects the first to press the button configured with action 8 and the second to release
        // it.
        connection.send(0xA1, 0x07, 0x01, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE);
        connection.send(0xA1, 0x07, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE);
        // The test expects the axis bytes 0x7F and 0x80 to come out as 100 and -100.
        connection.send(0xA1, 0x08, 0x00, 0x7F, 0x80);
        assertEquals("down 8", events.poll(5, TimeUnit.SECONDS));
        assertEquals("up 8", events.poll(5, TimeUnit.SECONDS));
        assertEquals("stick 100 -100", events.poll(5, TimeUnit.SECONDS));
        // Queues the sentinel, so the controller's reader stops.
        controller.disconnect();
    }

    @Test
    public void aHandshakeWithoutItsEndFailsTheConnect() {
        QueueConnection connection = new QueueConnection();
        handshake(connection, false);
        try {
            // connect has to read the whole handshake. Here the read fails at the sentinel, so the
            // IOException reaches the catch.
            new Controller().connect(connection);
            fail("connected without the end of the configuration");
        } catch (IOException expected) {
        }
    }
}
