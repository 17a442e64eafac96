/*
 * Turns two axis readings of a MotionEvent, chosen by an AxisConfig, into values from -1 to 1.
 * Each reading first loses its dead zone and is then scaled by the configured bound minus the dead
 * zone. computeX and computeY store the dead-zoned values in lastX and lastY. hasChanged compares
 * fresh readings with those stored values without updating them, so it reports change since the
 * last compute call.
 */
package com.ixrilia.controller;

import android.view.MotionEvent;

import com.ixrilia.zc.device.config.AxisConfig;

final class StickAxis {

    private final AxisConfig axis;
    private final int index;

    float lastX = 0.0F;
    float lastY = 0.0F;

    public StickAxis(int index, AxisConfig axis) {
        this.axis = axis;
        this.index = index;
    }

    final int getIndex() {
        return this.index;
    }

    final AxisConfig getAxis() {
        return this.axis;
    }

    final int getFirstLimit() {
            return this.axis.getXAxis();
    }

    final int getSecondLimit() {
            return this.axis.getYAxis();
    }

    final boolean hasChanged(MotionEvent event) {
        float rawX = MotionAxes.readAxisValue(event, axis.getXAxis());

        // Values inside the dead zone become 0 and values outside are moved toward 0 by it: a dead
        // zone of 0.1 maps 0.35 to 0.25, -0.35 to -0.25 and 0.05 to 0.
        float x = rawX < 0.0F ? (rawX < -this.axis.getDeadZoneX() ? rawX + this.axis.getDeadZoneX() : 0.0F) : (rawX > this.axis.getDeadZoneX() ? rawX - this.axis.getDeadZoneX() : 0.0F);

        float rawY = MotionAxes.readAxisValue(event, axis.getYAxis());

        float y = rawY < 0.0F ? (rawY < -this.axis.getDeadZoneY() ? rawY + this.axis.getDeadZoneY() : 0.0F) : (rawY > this.axis.getDeadZoneY() ? rawY - this.axis.getDeadZoneY() : 0.0F);

        return (this.lastX != x ||  lastY != y);
    }

    final float computeX(MotionEvent event) {
        float result = 0.0F;
        float rawX = MotionAxes.readAxisValue(event, this.axis.getXAxis());

        float val = rawX < 0.0F ? (rawX < -this.axis.getDeadZoneX() ? rawX + this.axis.getDeadZoneX() : 0.0F) : (rawX > this.axis.getDeadZoneX() ? rawX - this.axis.getDeadZoneX() : 0.0F);

        this.lastX = val;


        // Positive values are divided by maxX minus the dead zone: maxX 1.0 and dead zone 0.1 turn
        // 0.25 into 0.25 / 0.9 ≈ 0.278, and a raw 1.0 gives exactly 1. Results are clamped to
        // -1..1. A side whose bound is 0, or no larger than the dead zone, yields 0.
        if (val < 0.0F) {
            if (this.axis.getMinX() < 0.0F) {
                if (-this.axis.getMinX() - Math.abs(this.axis.getDeadZoneX()) > 0.0F) {

                    result = val * (1.0F / (-this.axis.getMinX() - Math.abs(this.axis.getDeadZoneX())));
                    if (result < -1.0F) {
                        result = -1.0F;
                    }
                }
            }
        } else if (val > 0.0F) {

            if (this.axis.getMaxX() > 0.0F) {
                if (this.axis.getMaxX() - Math.abs(this.axis.getDeadZoneX()) > 0.0F) {

                    result = val * (1.0F / (this.axis.getMaxX() - Math.abs(this.axis.getDeadZoneX())));
                    if (result > 1.0F) {
                        result = 1.0F;
                    }
                }
            }
        }

        return result;
    }

    final float computeY(MotionEvent event) {
        float result = 0.0F;
        float rawY = MotionAxes.readAxisValue(event, this.axis.getYAxis());

        float val = rawY < 0.0F ? (rawY < -this.axis.getDeadZoneY() ? rawY + this.axis.getDeadZoneY() : 0.0F) : (rawY > this.axis.getDeadZoneY() ? rawY - this.axis.getDeadZoneY() : 0.0F);

        this.lastY = val;

        // Same scaling as computeX, using the y bounds and y dead zone.
        if (val < 0.0F) {
            if (this.axis.getMinY() < 0.0F) {
                if (-this.axis.getMinY() - Math.abs(this.axis.getDeadZoneY()) > 0.0F) {

                    result = val * (1.0F / (-this.axis.getMinY() - Math.abs(this.axis.getDeadZoneY())));
                    if (result < -1.0F) {
                        result = -1.0F;
                    }
                }
            }
        } else if (val > 0.0F) {

            if (this.axis.getMaxY() > 0.0F) {

                if (this.axis.getMaxY() - Math.abs(this.axis.getDeadZoneY()) > 0.0F) {
                    result = val * (1.0F / (this.axis.getMaxY() - Math.abs(this.axis.getDeadZoneY())));
                    if (result > 1.0F) {
                        result = 1.0F;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Report the normalized bounds: -1 or 1 when the configured bound is non-zero, else 0,
     * matching the range computeX and computeY can return.
     */
    final float getMinX() {
        return this.axis.getMinX() != 0.0F ? -1.0F : 0.0F;
    }

    final float getMaxX() {
        return this.axis.getMaxX() != 0.0F ? 1.0F : 0.0F;
    }

    final float getMinY() {
        return this.axis.getMinY() != 0.0F ? -1.0F : 0.0F;
    }

    final float getMaxY() {
        return this.axis.getMaxY() != 0.0F ? 1.0F : 0.0F;
    }
}
