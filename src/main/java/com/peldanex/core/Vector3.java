package com.peldanex.core;

import java.io.Serializable;

/**
 * A 3D vector or point. Operations change the vector in place.
 */
public final class Vector3 implements Serializable {

	/**
	 * The fields are public and mutable, so sharing a Vector3 shares every change made to it.
	 */
	public float x, y, z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(Vector3 v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}

	public final void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void add(Vector3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public final void scale(float factor) {
		x *= factor;
		y *= factor;
		z *= factor;
	}

	public final float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Rotates this vector about the Z axis, the axis Camera.rotate turns the view about. The sense
	 * is the inverse of Matrix4.rotateZ, so a camera position and its view rotated by the same angle
	 * keep the origin at the same place on screen.
	 */
	public final void rotateZ(float angle) {
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);
		// nx holds the new x so that y is computed from the old x. An angle of pi/2 turns (1,0,0)
		// into about (0,-1,0).
		float nx = x * c + y * s;
		y = y * c - x * s;
		x = nx;
	}
}
