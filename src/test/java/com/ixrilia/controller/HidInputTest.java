/*
 * Tests HID gamepad support on Robolectric. One test connects a controller by a hid URI, sends key
 * and joystick events through the shared InputDispatcher and compares the events recorded from the
 * controller's listeners. The others clear the static default-configuration cache by reflection to
 * check loading with and without an application, and call the private XML parser by reflection to
 * check the version it returns and that malformed files are rejected with an IOException.
 */
package com.ixrilia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.ixrilia.app.ApplicationHolder;
import com.ixrilia.zc.device.config.DeviceConfigLoader;
import com.ixrilia.zc.device.config.DeviceDescriptor;
import com.ixrilia.zc.device.config.InputDispatcher;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HID gamepads: Android input events mapped by the library's XML configuration. */
@RunWith(RobolectricTestRunner.class)
public class HidInputTest {

    /**
     * Builds a gamepad key event with device id 7, the id the motion event below also carries and
     * the number in the connected hid URI; repeat count, meta state and scancode are zero.
     */
    private static KeyEvent key(int action, int code) {
        return new KeyEvent(0, 0, action, code, 0, 0, 7, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_GAMEPAD);
    }

    @Test
    public void gamepadKeysAndStickReachTheListenersAsTheXmlMapsThem() throws Exception {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        // A static flag, so it stays set for any later test in the same process.
        HidConnector.useDeviceName = true;
        Controller controller = new Controller();
        java.util.Queue<String> events = PacketControllerTest.record(controller);
        controller.connect(HidConnector.connect("hid://gamepad/7", "Pad"));

        InputDispatcher input = InputDispatcher.getInstance();
        // dispatchKeyEvent must report the key as consumed once the controller is connected.
        assertTrue(input.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X)));
        input.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X));
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // X of 1.0 and Y of -0.55 are expected to arrive as 100 and -50 in the recorded stick
        // event.
        coords.setAxisValue(MotionEvent.AXIS_X, 1.0f);
        coords.setAxisValue(MotionEvent.AXIS_Y, -0.55f);
        input.dispatchMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { pointer },
                new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0));

        // The recording keeps order: the key's down, then its up, then the stick.
        assertEquals(List.of("down 7", "up 7", "stick 100 -50"), new ArrayList<>(events));
        controller.disconnect();
    }

    @Test
    public void defaultConfigurationLoadsOnceTheApplicationIsSet() throws Exception {
        // Clears the static cache of loaded configurations, so the load below really runs instead
        // of reusing an earlier test's result.
        Field loaded = DeviceConfigLoader.class.getDeclaredField("defaultConfigs");
        loaded.setAccessible(true);
        loaded.set(null, null);
        ApplicationHolder.setApplication(null);
        // Without an application to read resources from, loading reports failure with false.
        assertFalse(DeviceConfigLoader.loadConfigurations());

        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        DeviceConfigLoader.loadConfigurations();
        DeviceDescriptor pad = DeviceConfigLoader.findDeviceConfig("default", 0);
        // The default configuration is expected to carry four attributes; the equals check makes
        // sure a descriptor is not equal to a bare String.
        assertEquals(4, pad.getAttributes().size());
        assertFalse(pad.equals("default"));
    }

    @Test
    public void configurationLoaderRejectsAMalformedFile() throws Exception {
        // A private static method, invoked with a null receiver; it fills the given set and
        // returns the file version.
        Method parse = DeviceConfigLoader.class.getDeclaredMethod("parseConfigurations", Set.class, java.io.InputStream.class);
        parse.setAccessible(true);
        Set<Object> entries = new HashSet<>();
        String ok = "<HIDConfigurations><FileVersionNumber value=\"3\"/><HIDDeviceConfig deviceType=\"gamepad\">"
                + "<DeviceName value=\"Pad\"/><ButtonList><Button buttonCode=\"BUTTON_A\" androidKeyCode=\"KEYCODE_BUTTON_A\" label=\"A\"/>"
                + "</ButtonList></HIDDeviceConfig></HIDConfigurations>";
        // The well-formed file yields version 3 and exactly one device entry.
        assertEquals(3, parse.invoke(null, entries, new ByteArrayInputStream(ok.getBytes())));
        assertEquals(1, entries.size());

        // Three broken variants: a button without buttonCode, a device config opened again inside
        // itself, and version 0.
        for (String bad : new String[] { ok.replace("buttonCode=\"BUTTON_A\" ", ""), ok.replace("<ButtonList>", "<HIDDeviceConfig><ButtonList>"),
                ok.replace("value=\"3\"", "value=\"0\"") }) {
            try {
                parse.invoke(null, new HashSet<>(), new ByteArrayInputStream(bad.getBytes()));
                fail("accepted " + bad);
            } catch (InvocationTargetException expected) {
                // Reflection wraps whatever the parser throws in InvocationTargetException, so the
                // IOException is checked as its cause.
                assertTrue(expected.getCause() instanceof java.io.IOException);
            }
        }
    }
}
