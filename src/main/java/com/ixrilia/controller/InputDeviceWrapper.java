/*
 * Reaches android.view.InputDevice through reflection so the code also runs where that API is
 * absent. Static members read constants and look up devices by id. getDevice is the only way to
 * get an instance, and each instance holds one InputDevice whose getters are looked up and invoked
 * per call. API level checks gate the static entry points (9 for InputDevice, 12 for motion
 * ranges). Reflection failures print a stack trace and return 0, null or an empty result instead
 * of throwing.
 */
package com.ixrilia.controller;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

final class InputDeviceWrapper {
    private Object device = null;
    /**
     * Null if the class cannot be loaded; below API level 9, readIntField and getDeviceIds return
     * before touching it.
     */
    private static final Class inputDeviceClass = classForName("android.view.InputDevice");


    /**
     * Each constant is read once at class initialization and is 0 below API level 9 or when the
     * field lookup fails.
     */
    static final int sourceClassMask = readIntField("SOURCE_CLASS_MASK");
    static final int sourceKeyboard = readIntField("SOURCE_KEYBOARD");
    static final int sourceTouchscreen = readIntField("SOURCE_TOUCHSCREEN");
    static final int keyboardTypeAlphabetic = readIntField("KEYBOARD_TYPE_ALPHABETIC");
    static final int sourceGamepad = readIntField("SOURCE_GAMEPAD");
    static final int sourceJoystick = readIntField("SOURCE_JOYSTICK");


    private static int readIntField(String fieldName) {
        int val = 0;
        if (Build.VERSION.SDK_INT < 9) {
            return val;
        }
        try {
            val = inputDeviceClass.getField(fieldName).getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    static int[] getDeviceIds() {
        int[] val = new int[0];
        if (Build.VERSION.SDK_INT < 9) {
            return val;
        }
        try {
            val = (int[]) inputDeviceClass.getMethod("getDeviceIds").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Returns null below API level 9, when no device has this id, or when the call fails.
     */
    static InputDeviceWrapper getDevice(int id) {
        InputDeviceWrapper val = null;
        if (Build.VERSION.SDK_INT < 9) {
            return null;
        }
        try {
            Object o = inputDeviceClass.getMethod("getDevice", new Class[]{Integer.TYPE}).invoke(null, new Object[]{new Integer(id)});
            if (o != null) {
                val = new InputDeviceWrapper(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    private InputDeviceWrapper(Object device) {
        this.device = device;
    }


    /**
     * No API level check is needed: instances exist only after getDevice succeeded, so the
     * InputDevice API is present.
     */
    final int getSources() {
        int val = 0;
        try {
            val = ((Integer) inputDeviceClass.getMethod("getSources").invoke(this.device)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    final int getId() {
        int val = 0;
        try {
            val = ((Integer) inputDeviceClass.getMethod("getId").invoke(this.device)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    final String getName() {
        String val = null;
        try {
            val = (String) inputDeviceClass.getMethod("getName").invoke(this.device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public final int getKeyboardType() {
        int val = 0;
        try {
            val = ((Integer) inputDeviceClass.getMethod("getKeyboardType").invoke(this.device)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }


    final List getMotionRanges() {
        List<MotionRangeWrapper> val = new ArrayList();
        // Motion ranges need API level 12 although InputDevice itself needs only 9, so levels 9 to
        // 11 get an empty list.
        if (Build.VERSION.SDK_INT < 12) {
            return val;
        }
        try {
            // Each platform MotionRange is wrapped so callers read its values through
            // MotionRangeWrapper.
            for (Object o : (List<?>) inputDeviceClass.getMethod("getMotionRanges").invoke(this.device)) {
                val.add(new MotionRangeWrapper(o));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Shared with MotionRangeWrapper; returns null instead of throwing when the class is absent.
     */
    static Class classForName(String name) {
        Class val = null;
        try {
            val = Class.forName(name);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        return val;
    }
}
