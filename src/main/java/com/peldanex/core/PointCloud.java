/*
 * Stores points as parallel per-index arrays sized by capacity, of which the first count entries
 * are in use. transformPoints reads each enabled point's position and writes its camera-space
 * coordinates into the transformed arrays. Projected values start at -2/-2/-1 and the prev arrays
 * start at -1 until something else sets them.
 */
package com.peldanex.core;

import java.io.Serializable;

final class PointCloud implements Serializable {
	/**
	 * Shared scratch matrix, so transformPoints on one instance must not run from two threads at
	 * once.
	 */
	private Matrix4 tempMatrix = new Matrix4();

	float[] positionX;
	float[] positionY;
	float[] positionZ;
	float[] transformedX;
	float[] transformedY;
	float[] transformedZ;
	float[] scaleX;
	float[] scaleY;
	float[] scaleZ;
	Matrix4[] matrices;
	boolean[] enabled;

	float[] projectedX;
	float[] projectedY;
	float[] projectedZ;
	boolean[] skipTransform;
	/** per point: the value handed to the light buffer, the range (-1 unlimited) and a precomputed distance (-1 none) */
	float[] prevX, prevY, prevZ;
	boolean[] disabled;
	int capacity;
	int count;
	/**
	 * Initialised to 1.
	 */
	int step;

	PointCloud(int capacity) {
		this.step = 1;
		this.capacity = capacity;
		this.count = 0;
		this.positionX = new float[this.capacity];
		this.positionY = new float[this.capacity];
		this.positionZ = new float[this.capacity];
		this.transformedX = new float[this.capacity];
		this.transformedY = new float[this.capacity];
		this.transformedZ = new float[this.capacity];
		this.scaleX = new float[this.capacity];
		this.scaleY = new float[this.capacity];
		this.scaleZ = new float[this.capacity];
		this.matrices = new Matrix4[this.capacity];
		this.enabled = new boolean[this.capacity];
		this.projectedX = new float[this.capacity];
		this.projectedY = new float[this.capacity];
		this.projectedZ = new float[this.capacity];
		this.skipTransform = new boolean[this.capacity];
		this.prevX = new float[this.capacity];
		this.prevY = new float[this.capacity];
		this.prevZ = new float[this.capacity];
		this.disabled = new boolean[this.capacity];
		java.util.Arrays.fill(this.prevX, -1.0F);
		java.util.Arrays.fill(this.prevY, -1.0F);
		java.util.Arrays.fill(this.prevZ, -1.0F);

		for (int i = 0; i < this.capacity; ++i) {
			this.projectedX[i] = -2.0F;
			this.projectedY[i] = -2.0F;
			this.projectedZ[i] = -1.0F;
			this.skipTransform[i] = false;
		}

	}

	final void transformPoints(Camera camera) {
		Matrix4 viewMatrix = camera.viewMatrix;

		// Points with enabled false or skipTransform true keep whatever transformed values they
		// had before.
		for (int i = 0; i < this.count; ++i) {
			if (this.enabled[i] && !this.skipTransform[i]) {
				// move into camera space, then apply the view rotation
				this.tempMatrix.setIdentity();
				// The camera position is negated first and the view matrix applied after, so
				// points are made camera-relative before rotation.
				this.tempMatrix.translate(-camera.posX, -camera.posY, -camera.posZ);
				this.tempMatrix.matMul(viewMatrix);
				float[][] m = this.tempMatrix.mat;
				float m00 = m[0][0];
				float m10 = m[1][0];
				float m11 = m[1][1];
				float m21 = m[2][1];
				float m22 = m[2][2];
				float m12 = m[1][2];
				float m20 = m[2][0];
				float m02 = m[0][2];
				float m01 = m[0][1];
				float m30 = m[3][0];
				float m31 = m[3][1];
				float m32 = m[3][2];
				float px = this.positionX[i];
				float py = this.positionY[i];
				float pz = this.positionZ[i];
				// Row-vector form: the point times the 3x3 part plus row 3 as translation. With an
				// identity view and the camera at (1,2,3), point (1,2,3) lands at (0,0,0).
				this.transformedX[i] = px * m00 + py * m10 + pz * m20
						+ m30;
				this.transformedY[i] = px * m01 + py * m11 + pz * m21
						+ m31;
				this.transformedZ[i] = px * m02 + py * m12 + pz * m22
						+ m32;
			}
		}

	}
}
