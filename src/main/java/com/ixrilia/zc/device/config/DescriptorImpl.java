package com.ixrilia.zc.device.config;

import java.util.List;
import java.util.Set;

/**
 * Concrete implementation of DeviceDescriptor.
 */
final class DescriptorImpl extends DeviceDescriptor {
    /**
     * Flag whether this descriptor is enabled
     */
    private boolean enabled = true;

    /**
     * Services of this device
     */
    private Set services = null;

    /**
     * List of Attributes this device has
     */
    private List attributes = null;

    /**
     * List of Profiles this device supports
     */
    private List profiles = null;

    /**
     * Type of the device for this descriptor
     */
    private int deviceType = 0;

    /**
     * Create a descriptor to represent a physical device.
     */
    public DescriptorImpl(
        Set services,
        int deviceType,
        List attributes,
        List profiles,
        boolean enabled)
    {
        // The collections are stored as given, not copied, so the caller's later changes show
        // through the getters.
        this.services = services;
        this.attributes = attributes;
        this.profiles = profiles;
        this.enabled = enabled;
        this.deviceType = deviceType;
    }

    /**
     * Fetch the Services advertised by this device's descriptor
     *
     * @return the set of Services
     */
    public final Set getServices() {
        return services;
    }

    /**
     * Fetch the Attributes of this device
     *
     * @return the list of Attributes
     */
    public final List getAttributes() {
        return attributes;
    }

    /**
     * Fetch the list of Profiles supported by this device
     *
     * @return the list of Profiles
     */
    public final List getProfiles() {
        return profiles;
    }

    /**
     * Fetch the type of the device
     *
     * @return type of device for this descriptor
     */
    public final int getDeviceType() {
        return deviceType;
    }

    /**
     * Returns the enabled flag given at construction; equals and hashCode ignore it.
     */
    public final boolean isEnabled() {
        return enabled;
    }
}
