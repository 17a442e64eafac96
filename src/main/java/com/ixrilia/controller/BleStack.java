/*
 * Identifies the Bluetooth LE stack; UNKNOWN means detection hasn't run yet.
 */
package com.ixrilia.controller;

enum BleStack {

    UNKNOWN, MOTOROLA_ICS, MOTOROLA_GB, SAMSUNG, HTC, STANDARD_ANDROID;
}
