/*
 * Wraps one platform InputDevice.MotionRange, as produced by InputDeviceWrapper.getMotionRanges,
 * and reads its axis and range values through reflection. Each getter looks up its method per call
 * and returns 0 if the lookup or call fails.
 */
package com.ixrilia.controller;

final class MotionRangeWrapper {
    private Object device;
    /**
     * Null when the nested class is absent; the getters then fail inside their try blocks and
     * return 0.
     */
    private static final Class motionRangeClass = InputDeviceWrapper.classForName("android.view.InputDevice$MotionRange");

    MotionRangeWrapper(Object device) {
        this.device = device;
    }

    public final int getAxis() {
        int val = 0;
        try {
            val = ((Integer) motionRangeClass.getMethod("getAxis").invoke(this.device)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }


    /**
     * Width of the dead zone around the axis center, as reported by the platform.
     */
    public final float getFlat() {
        float val = 0.0f;
        try {
            val = ((Float) motionRangeClass.getMethod("getFlat").invoke(this.device)).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }


    public final float getMax() {
        float val = 0.0f;
        try {
            val = ((Float) motionRangeClass.getMethod("getMax").invoke(this.device)).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }


    public final float getMin() {
        float val = 0.0f;
        try {
            val = ((Float) motionRangeClass.getMethod("getMin").invoke(this.device)).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }
}
