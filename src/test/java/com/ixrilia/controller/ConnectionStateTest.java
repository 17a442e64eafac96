/*
 * Tests the connection dialog's state machine on Robolectric's Bluetooth: each test enables the
 * shared adapter, starts at the IdleState, walks the options menus and checks the options or the
 * final message. finish drives a state that works in the background by running the main looper
 * until its listener reports ready, then takes its alternate transition. The paired-controller
 * test reaches the controller's socket through private fields, feeds it the controller's
 * handshake, and closes the feed to end the connection.
 */
package com.ixrilia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import com.ixrilia.app.ApplicationHolder;
import com.ixrilia.zc.state.AsyncState;
import com.ixrilia.zc.state.ConnectionManager;
import com.ixrilia.zc.state.IdleState;
import com.ixrilia.zc.state.OptionsState;
import com.ixrilia.zc.state.RetryState;
import com.ixrilia.zc.state.State;
import com.ixrilia.zc.state.StateListener;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The connection dialog's state machine, over Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStateTest {

    private Application app;
    private BluetoothAdapter adapter;

    /**
     * Runs before each test, so every test starts with the holder set to this test's application
     * and the cached adapter reporting enabled.
     */
    @Before
    public void bluetoothOn() {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.setApplication(app);
        // the adapter the library has cached for the process
        adapter = SearchFactory.getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** Waits, running the main looper, for the background work of a progress state, then leaves it. */
    private static State finish(State state) throws InterruptedException {
        boolean[] ready = new boolean[1];
        ((AsyncState) state).setListener(new StateListener() {
            public void onReady() { ready[0] = true; }
            public void onMessage(String message) {}
        });
        // Polls at most 1000 times with 10 ms sleeps, about ten seconds, running queued
        // main-thread work each time; proceedAlternate runs even if the state never reported
        // ready.
        for (int i = 0; i < 1000 && !ready[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return ((AsyncState) state).proceedAlternate();
    }

    /**
     * Looks the field up on the object's class, then on each superclass in turn, since it may be
     * declared on a parent; throws NoSuchFieldException when no class in the chain has it.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Option 0 of the connect menu must be the search; finish then waits for the search's
     * background work and returns the state that follows it.
     */
    private State searchFromTheMenu(Controller controller) throws InterruptedException {
        ConnectionManager manager = ConnectionManager.getInstance(controller, PreferencesStorage.getInstance(app));
        OptionsState menu = (OptionsState) ((IdleState) manager.getState()).connect();
        assertEquals("Search for controllers", menu.getOptions()[0]);
        return finish(menu.select(0));
    }

    @Test
    public void aPairedControllerIsFoundAndConnected() throws Exception {
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(device).setName("Ixrilia JS1");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device)));
        Controller controller = new Controller();

        OptionsState found = (OptionsState) searchFromTheMenu(controller);
        // The label is the device name followed by the last three bytes of its address in
        // parentheses: "00:11:22:AA:BB:CC" gives "(AABBCC)".
        assertEquals("Ixrilia JS1(AABBCC)", found.getOptions()[0]);
        State connecting = found.select(0);

        // the controller's side of the handshake: one button, one 8-bit stick, end of configuration
        BluetoothSocket socket = null;
        // The connection thread and its socket appear asynchronously, so this polls up to 500
        // times at 10 ms, about five seconds, through the private fields connectionThread and
        // transport.socket.
        for (int i = 0; i < 500 && socket == null; i++) {
            Thread.sleep(10);
            Object reader = field(controller, "connectionThread");
            socket = reader == null ? null : (BluetoothSocket) field(field(reader, "transport"), "socket");
        }
        // Bytes written to this feeder become what the connection reads from the socket's input
        // stream.
        OutputStream feed = shadowOf(socket).getInputStreamFeeder();
        feed.write(new byte[] { 7, (byte) 0xA1, 5, 1, 0, 0, 0, 1, 7, (byte) 0xA1, 5, 2, 0, 0, 0, 1,
                7, (byte) 0xA1, 5, 3, 0, 0, 0, 8, 7, (byte) 0xA1, 5, (byte) 0xFF, 0, 0, 0, 0 });

        RetryState connected = (RetryState) finish(connecting);
        assertEquals("Connected to Ixrilia JS1(AABBCC).", connected.getMessage());
        assertTrue(controller.isConnected());

        // the controller goes away: the end of the stream ends the connection
        feed.close();
        // The reader notices the closed stream on its own thread, so this waits up to about five
        // seconds before the final check.
        for (int i = 0; i < 500 && controller.isConnected(); i++) {
            Thread.sleep(10);
        }
        assertFalse(controller.isConnected());
    }

    @Test
    public void theConnectMenuDropsAStoredControllerOnceItIsForgotten() {
        Controller controller = new Controller();
        ConnectionRegistry storage = PreferencesStorage.getInstance(app);
        // A stored HID connection adds an entry to the connect menu, which is why three options
        // are expected below.
        storage.setConnection(controller.getState(), HidConnector.connect("hid://gamepad/7", "Pad"));
        ConnectionManager manager = ConnectionManager.getInstance(controller, storage);
        OptionsState menu = (OptionsState) ((IdleState) manager.getState()).connect();
        assertEquals(3, menu.getOptions().length);

        storage.setConnection(controller.getState(), null);
        // chooseFallback leads back to an IdleState, and connect builds the menu again from
        // storage, so the cleared entry is gone and the search comes first again.
        OptionsState again = (OptionsState) ((IdleState) menu.chooseFallback()).connect();
        assertEquals(2, again.getOptions().length);
        assertEquals("Search for controllers", again.getOptions()[0]);
    }

    @Test
    public void withoutAPairedControllerTheSearchFindsNone() throws Exception {
        // With no bonded devices the search has nothing to offer and ends in a RetryState with the
        // "none found" message.
        shadowOf(adapter).setBondedDevices(new HashSet<>());
        RetryState none = (RetryState) searchFromTheMenu(new Controller());
        assertEquals("No controller found.", none.getMessage());
    }
}
