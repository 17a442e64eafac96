package com.peldanex.core;

import java.io.Serializable;

/**
 * A 4x4 matrix for row vectors: a point p maps to p * M, so row 3 holds the translation. The
 * operations that combine matrices multiply from the right: this = this * other.
 */
public final class Matrix4 implements Serializable {

	/**
	 * The array is public and only ever written in place, so anyone holding it or one of its rows
	 * sees every change.
	 */
	public float[][] mat = new float[4][4];

	/** Creates an identity matrix. */
	public Matrix4() {
		setIdentity();
	}

	public final void setIdentity() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				mat[i][j] = i == j ? 1 : 0;
			}
		}
	}

	public final void translate(float x, float y, float z) {
		// For a matrix whose column 3 is (0, 0, 0, 1), adding to row 3 equals multiplying by a
		// translation on the right.
		mat[3][0] += x;
		mat[3][1] += y;
		mat[3][2] += z;
	}

	public final void translate(Vector3 v) {
		translate(v.x, v.y, v.z);
	}

	public final void rotateX(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		// This is the row-vector form: a positive angle maps (0, 1, 0) to (0, c, s).
		rotate(new float[][] { { 1, 0, 0 }, { 0, c, s }, { 0, -s, c } });
	}

	public final void rotateY(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		rotate(new float[][] { { c, 0, -s }, { 0, 1, 0 }, { s, 0, c } });
	}

	public final void rotateZ(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		rotate(new float[][] { { c, s, 0 }, { -s, c, 0 }, { 0, 0, 1 } });
	}

	/**
	 * Rotates about an axis through the origin, in the same sense as rotateX/Y/Z for the unit axes.
	 */
	public final void rotateAxis(Vector3 axis, float angle) {
		float len = axis.length();
		// A zero-length axis leaves the matrix unchanged.
		if (len == 0) {
			return;
		}
		float x = axis.x / len, y = axis.y / len, z = axis.z / len;
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle), t = 1 - c;
		rotate(new float[][] { { t * x * x + c, t * x * y + s * z, t * x * z - s * y },
				{ t * x * y - s * z, t * y * y + c, t * y * z + s * x },
				{ t * x * z + s * y, t * y * z - s * x, t * z * z + c } });
	}

	private void rotate(float[][] r) {
		// The 3x3 part is embedded in an identity. Multiplying on the right also rotates the
		// existing translation row.
		Matrix4 m = new Matrix4();
		for (int i = 0; i < 3; i++) {
			System.arraycopy(r[i], 0, m.mat[i], 0, 3);
		}
		matMul(m);
	}

	/** this = this * other, computed into the existing arrays, which callers may hold. */
	public final void matMul(Matrix4 other) {
		// When other is this, it is copied first, because the rows of a are overwritten while b is
		// still being read.
		float[][] a = mat, b = other == this ? cloneMatrix().mat : other.mat;
		// Each row is built in a buffer, because all four of its old values are needed for every
		// column.
		float[] row = new float[4];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				row[j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j] + a[i][3] * b[3][j];
			}
			System.arraycopy(row, 0, a[i], 0, 4);
		}
	}

	public final Matrix4 cloneMatrix() {
		Matrix4 m = new Matrix4();
		m.setTo(this);
		return m;
	}

	/** Copies the values of source into this matrix. */
	public final void setTo(Matrix4 source) {
		for (int i = 0; i < 4; i++) {
			System.arraycopy(source.mat[i], 0, mat[i], 0, 4);
		}
	}

	/** Copies the values of this matrix into target. */
	public final void copyTo(Matrix4 target) {
		target.setTo(this);
	}

	/** Scales the 3x3 rotation part, so scales accumulate. */
	public final void scaleBy(float factor) {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mat[i][j] *= factor;
			}
		}
	}

	/**
	 * Inverts this matrix in place (Gauss-Jordan with partial pivoting). A singular matrix is left
	 * unchanged.
	 *
	 * @return this matrix
	 */
	public final Matrix4 invert() {
		// The work is done on a copy, so a singular matrix returns with its values untouched.
		float[][] a = cloneMatrix().mat;
		Matrix4 inv = new Matrix4();
		float[][] b = inv.mat;
		for (int col = 0; col < 4; col++) {
			int pivot = col;
			for (int row = col + 1; row < 4; row++) {
				if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
					pivot = row;
				}
			}
			// The test is for exact zero, so a nearly singular matrix is still inverted.
			if (a[pivot][col] == 0) {
				Logger.log("Matrix is singular!", 1);
				return this;
			}
			// Rows are swapped by reference in the working arrays only; b belongs to inv, not to
			// this.
			float[] t = a[col]; a[col] = a[pivot]; a[pivot] = t;
			t = b[col]; b[col] = b[pivot]; b[pivot] = t;
			float d = a[col][col];
			for (int j = 0; j < 4; j++) {
				a[col][j] /= d;
				b[col][j] /= d;
			}
			for (int row = 0; row < 4; row++) {
				float f = a[row][col];
				if (row != col && f != 0) {
					for (int j = 0; j < 4; j++) {
						a[row][j] -= f * a[col][j];
						b[row][j] -= f * b[col][j];
					}
				}
			}
		}
		// Values are copied back, so the row arrays of mat remain the same objects.
		for (int i = 0; i < 4; i++) {
			System.arraycopy(b[i], 0, mat[i], 0, 4);
		}
		return this;
	}

	/** Writes the transposed rotation part into target; its translation is cleared. */
	public final void transposeTo(Matrix4 target) {
		// For a pure rotation, the transpose is also its inverse.
		target.setIdentity();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				target.mat[j][i] = mat[i][j];
			}
		}
	}

	/** Copies the 3x3 rotation part of source into this matrix. */
	public final void setRotation(Matrix4 source) {
		for (int i = 0; i < 3; i++) {
			System.arraycopy(source.mat[i], 0, mat[i], 0, 3);
		}
	}
}
