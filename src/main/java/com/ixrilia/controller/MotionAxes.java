/*
 * Reads MotionEvent axis constants and per-event axis values through reflection, gated on API
 * level 12, so the class never links directly to those members. Constants are resolved once at
 * class load and fall back to 0 below that level or on failure. readAxisValue likewise returns 0.0
 * there, giving neutral readings instead of errors.
 */
package com.ixrilia.controller;

import android.os.Build;
import android.view.MotionEvent;

final class MotionAxes {
    static final int axisX = readAxisField("AXIS_X");
    static final int axisY = readAxisField("AXIS_Y");
    static final int axisZ = readAxisField("AXIS_Z");
    static final int axisRZ = readAxisField("AXIS_RZ");
    static final int axisHatX = readAxisField("AXIS_HAT_X");
    static final int axisHatY = readAxisField("AXIS_HAT_Y");
    static final int axisLTrigger = readAxisField("AXIS_LTRIGGER");
    static final int axisRTrigger = readAxisField("AXIS_RTRIGGER");


    private static int readAxisField(String fieldName) {
        int val = 0;
        if (Build.VERSION.SDK_INT < 12) {
            return val;
        }
        try {
            val = MotionEvent.class.getField(fieldName).getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * The getAxisValue method is looked up again on every call; axis is normally one of the
     * constants above.
     */
    static float readAxisValue(MotionEvent e, int axis) {
        float val = 0.0f;
        if (Build.VERSION.SDK_INT < 12) {
            return val;
        }
        try {
            val = ((Float) MotionEvent.class.getMethod("getAxisValue", new Class[]{Integer.TYPE}).invoke(e, new Object[]{new Integer(axis)})).floatValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }
}
