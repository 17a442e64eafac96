package com.peldanex.core;

import android.util.FloatMath;

import java.io.Serializable;

/**
 * Represents a camera object, the camera can be scaled (zoom) and rotated. The
 * view matrix can be read with getViewMatrix().
 */

public final class Camera implements Serializable {

	protected float posX, posY, posZ;
	protected Matrix4 viewMatrix = new Matrix4();
	protected Matrix4 lookMatrix = null;
	private int frameCount = 0;
	private float[] matrixValues = new float[16];

	private Matrix4 tempMatrix = new Matrix4();
	private float zoom = Config.defaultZoomRatio;
	private float fixedHeight = -1;

	float scaleX = 1, scaleY = 1;
	float halfWidth = 1, halfHeight = 1;

	private float minZoom = 0.5f;
	private float maxZoom = 1.5f;


	/*
	 * Recalculates the view extents and scale for the given viewport size
	 */

	
	final void updateViewport(int width, int height) {
		
		// Zoom is the full view width, so half of it is the horizontal extent.
		float fov = zoom / 2;

		// Aspect scaling keeps width fixed and derives height; for 800x480 with fov 0.625,
		// halfHeight is 0.375.
		if (Config.useAspectScaling && fixedHeight == -1) {

			halfWidth = fov;
			halfHeight = fov * ((float) height / (float) width);
			
		} else {
			
			halfWidth = fov;
			halfHeight = fov;
			
			// -1 means no fixed height; any other value overrides the vertical extent.
			if(fixedHeight != -1)
				halfHeight = fixedHeight / 2;
			
		}

		// Pixels per world unit along each axis, taken before any pixel-scale division.
		scaleX = (float) width / (halfWidth * 2);
		scaleY = (float) height / (halfHeight * 2);

		// Without ortho correction the extents shrink by pixelScale while scaleX and scaleY stay
		// unchanged.
		if (!Config.useOrthoCorrection) {
			halfWidth /= Config.pixelScale;
			halfHeight /= Config.pixelScale;
		}		

	}
	
	/**
	 * Writes this camera's position into dest
	 * 
	 * @return dest
	 */

	public final Vector3 writePosition(Vector3 dest) {
		dest.set(posX, posY, posZ);
		return dest;
	}

	/**
	 * Reset default zoom limits
	 */

	public final void resetSettings() {  
		minZoom = 0.5f;
		// The reset maximum is 2, not the initial 1.5.
		maxZoom = 2f;
	}

	/**
	 * Set camera zoom, clamped to the zoom limits
	 * 
	 * @param newZoom
	 */
	public final void setZoom(float newZoom) {
		// Zoom clamps to [minZoom, maxZoom]; it takes effect only on the next updateViewport.
		if (newZoom > maxZoom)
			newZoom = maxZoom;
		else if (newZoom < minZoom)
			newZoom = minZoom;

		this.zoom = newZoom;
	}

	/**
	 * Returns the current zoom amount
	 * 
	 * @return zoom
	 */
	public final float getZoom() {
		return this.zoom;
	}

	/**
	 * Returns the fixed height to use on the camera
	 * 
	 * @return height
	 */
	public final float getFixedHeight() {
		return fixedHeight;
	}

	/**
	 * Make the camera look at the specified position
	 * 
	 * @param target
	 */
	public final void lookAt(Vector3 target) {

		if (lookMatrix == null)
			lookMatrix = new Matrix4();

		// Forward vector (direction of the camera)
		float fX = target.x - posX;
		float fY = target.y - posY;
		float fZ = target.z - posZ;

		// Handle situation where targetX == posX && targetZ == posZ
		if (fX == 0 && fZ == 0)
			fX += 1e-20f;

		// Normalize
		float v = FloatMath.sqrt((fX * fX) + (fY * fY) + (fZ * fZ));

		// A target at the camera position leaves the forward vector zero instead of dividing by
		// zero.
		if (v != 0) {
			fX /= v;
			fY /= v;
			fZ /= v;
		}

		Matrix4 r = lookMatrix;

		// Calculate right vector (cross product of the up axis with the forward
		// vector)
		r.setIdentity(); // change matrix to identity matrix
		// Place the up axis into the second column:
		r.mat[0][1] = 0.0F;
		r.mat[1][1] = 1.0F;
		r.mat[2][1] = 0.0F;
		// Place forward direction into third column:
		r.mat[0][2] = fX;
		r.mat[1][2] = fY;
		r.mat[2][2] = fZ;

		// Right direction
		float rightX = 1.0F * fZ - 0.0F * fY;
		float rightY = 0.0F * fX - 0.0F * fZ;
		float rightZ = 0.0F * fY - 1.0F * fX;

		// Normalize
		v = FloatMath.sqrt(rightX * rightX + rightY * rightY + rightZ * rightZ);
		if (v != 0) {
			rightX /= v;
			rightY /= v;
			rightZ /= v;
		}

		// Up direction, normalized
		float upX = fY * rightZ - fZ * rightY;
		float upY = fZ * rightX - fX * rightZ;
		float upZ = fX * rightY - fY * rightX;

		v = FloatMath.sqrt(upX * upX + upY * upY + upZ * upZ);
		if (v != 0) {
			upX /= v;
			upY /= v;
			upZ /= v;
		}

		// Place vectors in their columns:
		r.mat[0][0] = rightX;
		r.mat[1][0] = rightY;
		r.mat[2][0] = rightZ;
		r.mat[0][1] = upX;
		r.mat[1][1] = upY;
		r.mat[2][1] = upZ;

		// set the actual rotational data
		viewMatrix.setRotation(r);

	}

	/**
	 * Sets the camera position
	 * 
	 * @param v
	 */

	public final void setPosition(Vector3 v) {
		posX = v.x;
		posY = v.y;
		posZ = v.z;
	}
	
	public final void setPositionXYZ(float x, float y, float z) {
		this.posX = x;
		this.posY = y;
		this.posZ = z;
	}

	/**
	 * Rotate the camera z axis by a certain angle
	 * 
	 * @param degrees
	 */

	public final void rotate(float degrees) {
		viewMatrix.rotateZ(degrees);
	}

	/**
	 * Gets the camera's current view matrix
	 * 
	 * @return the view matrix itself
	 */

	public final Matrix4 getViewMatrix() {
		// The live matrix is returned, so changes by callers affect the camera.
		return viewMatrix;
	}

	/**
	 * Sets the camera's view matrix
	 * 
	 * @param viewMatrix
	 */

	public final void setViewMatrix(Matrix4 viewMatrix) {
		this.viewMatrix = viewMatrix;
	}

}
