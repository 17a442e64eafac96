package com.ixrilia.zc.device.config;

/**
 * Base class for a Descriptor
 */
public class BaseDescriptor {

	/**
	 * Id of this descriptor
	 */
	private final int id;

	/**
	 * Type of this descriptor
	 */
	private final int type;

	/**
	 * Name of this descriptor
	 */
	private final String name;

	/**
	 * Construct a new descriptor for the given id, name and type
	 *
	 * @param id Id of the descriptor
	 * @param name name of the descriptor
	 * @param type type of the descriptor
	 */
	public BaseDescriptor(int id, String name, int type) {
		this.id = id;
		// A null name is stored as an empty string, so getName never returns null.
		this.name = (name != null) ? name : "";
		this.type = type;
	}

	/**
	 * Returns the id of this descriptor
	 *
	 * @return id of this descriptor
	 */
	public final int getId() {
		return id;
	}

	/**
	 * Returns the name of this descriptor
	 *
	 * @return name of this descriptor
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the type of this descriptor
	 *
	 * @return type of this descriptor
	 */
	public final int getType() {
		return type;
	}
}
