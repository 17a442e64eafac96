package com.ixrilia.zc.device.config;

/**
 * A Descriptor which has an index (i.e. to indicate the position of an
 * attribute on a physical device)
 */
public class IndexedDescriptor extends BaseDescriptor {

    /**
     * Contains the index of this descriptor
     */
    private final int index;

    /**
     * Construct a new indexedDescriptor for the given id, name and index
     *
     * @param id the id of this descriptor
     * @param name name of this descriptor
     * @param index index of this descriptor
     */
    public IndexedDescriptor(int id, String name, int index) {
        // Type is fixed to -1 for every indexed descriptor; the position on the device is carried
        // by the separate index field instead.
        super(id, name, -1);
        this.index = index;
    }

    /**
     * Get the index of this descriptor
     *
     * @return index value
     */
    public final int getIndex() {
        return index;
    }
}
