/*
 * Empty marker interface; implementers gain no methods from it.
 */
package com.ixrilia.controller;

public abstract interface DeviceMarker
{
}
