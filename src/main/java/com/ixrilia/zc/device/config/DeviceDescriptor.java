package com.ixrilia.zc.device.config;

import java.util.List;
import java.util.Set;

/**
 * Represents a descriptor for a device
 */
public abstract class DeviceDescriptor {
    /**
     * Get the enabled Profiles for this descriptor
     *
     * @return List of enabled Profiles.
     */
    public abstract List getProfiles();

    /**
     * Get the Attributes for this descriptor
     *
     * @return List of Attributes
     */
    public abstract List getAttributes();

    /**
     * Get the Services of this descriptor
     *
     * @return Set of Services
     */
    public abstract Set getServices();

    /**
     * Get the type of this descriptor
     *
     * @return Type of this descriptor
     */
    public int getDeviceType() {
        // Subclasses that do not override this report device type 0.
        return 0;
    }

    /**
     * Compare this descriptor with another object
     *
     * @param obj The object to compare with
     * @return true if the object is a DeviceDescriptor with equal Services
     * and the same device type, false otherwise
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DeviceDescriptor)) {
            return false;
        } else if (this.getServices() == null) {
            return (((DeviceDescriptor) obj).getServices() == null)
                && (getDeviceType() == ((DeviceDescriptor) obj).getDeviceType());
        } else {
            return (this.getServices().equals(((DeviceDescriptor) obj).getServices()))
                && (getDeviceType() == ((DeviceDescriptor) obj).getDeviceType());
        }
    }

    /**
     * Get the hash code for this descriptor
     *
     * @return the hash code of this descriptor
     */
    public int hashCode() {
        // Consistent with equals: both use the services and the device type, with null services
        // hashing to the type alone.
        return ((getServices() == null) ? getDeviceType() : (getServices()
                .hashCode() + getDeviceType()));
    }

    /**
     * Create a string representation of this descriptor.
     *
     * @return A string representation of this descriptor
     */
    public String toString() {
        // Null services print only "Empty" and leave out the device type.
        return (getServices() == null) ? "Empty" : getServices()
        .toString() + ";deviceType=" + getDeviceType();
    }
}
