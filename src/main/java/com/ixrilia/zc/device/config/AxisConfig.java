/*
 * Holds one joystick's axis settings as plain mutable values. Both constructors fill the two axes
 * through setX and setY, and the getters read each field back unchanged.
 */
package com.ixrilia.zc.device.config;

/**
 * One joystick of a HID configuration: for each axis its MotionEvent axis id (-1 for none), its
 * maximum, minimum and flat (dead zone) values.
 */
public final class AxisConfig {

    private int xAxis, yAxis;
    private float maxX, minX, deadZoneX, maxY, minY, deadZoneY;

    public AxisConfig() {
        // Defaults to no axis (-1) on both sides, with maximum, minimum and dead zone all 0.
        this(-1, 0, 0, 0, -1, 0, 0, 0);
    }

    /**
     * The arguments come X first, then Y, each as axis id, max, min and dead zone, the order setX
     * and setY take. Nothing checks their ranges.
     */
    public AxisConfig(int xAxis, float maxX, float minX, float deadZoneX, int yAxis, float maxY, float minY, float deadZoneY) {
        setX(xAxis, maxX, minX, deadZoneX);
        setY(yAxis, maxY, minY, deadZoneY);
    }

    public void setX(int axis, float max, float min, float deadZone) {
        xAxis = axis;
        maxX = max;
        minX = min;
        deadZoneX = deadZone;
    }

    public void setY(int axis, float max, float min, float deadZone) {
        yAxis = axis;
        maxY = max;
        minY = min;
        deadZoneY = deadZone;
    }

    public int getXAxis() {
        return xAxis;
    }

    public int getYAxis() {
        return yAxis;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinX() {
        return minX;
    }

    public float getDeadZoneX() {
        return deadZoneX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinY() {
        return minY;
    }

    public float getDeadZoneY() {
        return deadZoneY;
    }
}
