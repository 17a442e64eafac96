/*
 * Holds a sequence of Mesh keyframes plus named frame ranges (sub-sequences), and poses an
 * object's mesh from them. addFrame fills the frames in order, and addSubSequence records
 * start/end ranges. interpolate maps a position in 0..1 onto sub-sequence 1 and writes vertex
 * positions and normals into the object's mesh. It either blends two neighbouring frames (mode 0)
 * or copies one frame (mode 4), and sets needsRefresh so the change is picked up.
 */
package com.peldanex.core;

import java.io.Serializable;

public final class KeyframeTrack implements Serializable {
	Mesh[] frames;

	/**
	 * clamped is 0 or 1; when 1 it shortens the mapped span by one frame and stops indices at the
	 * range ends instead of wrapping.
	 */
	int frameCount, currentIndex, cursor, interpolationMode, subSequenceCount,
		clamped;

	int[] frameStarts;
	int[] frameEnds;
	String[] frameNames;

	boolean firstPass, active;

	/**
	 * Starts at -1, so the first mode-4 pose always differs from it and sets needsRefresh.
	 */
	private transient int lastFrame;

	public KeyframeTrack(int frameCount) {
		this.lastFrame = -1;
		this.active = true;
		this.firstPass = true;
		this.frameCount = frameCount;
		this.frames = new Mesh[frameCount];
		this.currentIndex = 0;
		this.cursor = 0;
		this.interpolationMode = 0;
		this.subSequenceCount = 0;
		this.clamped = 0;
		// These arrays have Config.frameRate slots each, and -1/null marks a slot with no
		// sub-sequence.
		this.frameStarts = new int[Config.frameRate];
		this.frameEnds = new int[Config.frameRate];
		this.frameNames = new String[Config.frameRate];

		for (int i = 0; i < Config.frameRate; ++i) {
			this.frameStarts[i] = -1;
			this.frameEnds[i] = -1;
			this.frameNames[i] = null;
		}

	}

	/**
	 * Appends a frame. Every frame of a track has the vertex count of the animated mesh.
	 */
	public final void addFrame(Mesh frame) {
		// cursor is the next free slot; calling this more than frameCount times throws
		// ArrayIndexOutOfBoundsException.
		frames[cursor++] = frame;
	}

	/**
	 * Makes frames start to end - 1 the next sub-sequence; the first one added is number 1.
	 */
	public final void addSubSequence(String name, int start, int end) {
		// The count is incremented first, so slot 0 stays unused and only indices 1 to
		// Config.frameRate - 1 can hold sub-sequences.
		++subSequenceCount;
		frameStarts[subSequenceCount] = start;
		frameEnds[subSequenceCount] = end;
		frameNames[subSequenceCount] = name;
	}

	public final void enableClamping() {
		this.clamped = 1;
	}

	final void interpolate(Object3D object, float position) {
		// Only on the first call with an enabled object is an exact 0 moved to 1e-4 and an exact 1
		// to 0.99999; firstPass is then cleared for good.
		if (this.firstPass && object.enabled) {
			if (position == 0.0F) {
				position = 1.0E-4F;
			} else if (position == 1.0F) {
				position = 0.99999F;
			}

			this.firstPass = false;
		}

		if (this.subSequenceCount > 0) {
			if (position > 1.0F) {
				position = 1.0F;
			} else if (position < 0.0F) {
				position = 0.0F;
			}

			// Only sub-sequence 1 is ever played, whatever others were added.
			int end = this.frameEnds[1];
			int start = this.frameStarts[1];
			// With start 0, end 10 and clamped 0, position 0.5 maps to 5.0. With clamped 1 the
			// span is 9, so position 1 maps to 9.0, the last frame of the range.
			position = start + (end - start - this.clamped) * position;
			if (this.clamped == 1) {
				if (position >= end) {
					position = end - 1;
				} else if (position < start) {
					position = start;
				}
			}

			// The integer part picks the frame and the fraction is the blend weight: 5.25 gives
			// frame 5 with weight 0.25.
			int frame = (int) position;
			float weight = position - frame;
			switch (this.interpolationMode) {
			case 0: {
				float inverseWeight = 1.0F - weight;
				int next = frame + 1;
				// start is reused as the index of the frame to interpolate from
				if (this.clamped == 1) {
					if (next >= end) {
						next = end - 1;
					} else if (next < start) {
						next = start;
					}

					if (frame >= end) {
						start = end - 1;
					} else if (frame >= start) {
						start = frame;
					}
				} else {
					// Unclamped, next wraps around: with range 0..10 and position 9.5, frame 9
					// blends with frame 0 at weight 0.5.
					if (next >= end) {
						next = start;
					} else if (next < start) {
						next = end - 1;
					}

					if (frame < end) {
						if (frame < start) {
							start = end - 1;
						} else {
							start = frame;
						}
					}
				}

				// The vertex count comes from the object's mesh, so every frame's arrays must have
				// at least that many entries.
				int vertexCount = object.mesh.vertexCount;
				Mesh[] frames = this.frames;
				float[] x = object.mesh.x;
				float[] y = object.mesh.y;
				float[] z = object.mesh.z;
				float[] fromX = frames[start].x;
				float[] fromY = frames[start].y;
				float[] fromZ = frames[start].z;
				float[] nx = object.mesh.nx;
				float[] ny = object.mesh.ny;
				float[] nz = object.mesh.nz;
				float[] fromNx = frames[start].nx;
				float[] fromNy = frames[start].ny;
				float[] fromNz = frames[start].nz;
				float[] toX = frames[next].x;
				float[] toY = frames[next].y;
				float[] toZ = frames[next].z;
				float[] toNx = frames[next].nx;
				float[] toNy = frames[next].ny;
				float[] toNz = frames[next].nz;

				// Positions and normals are linearly blended; the normals are not renormalised
				// here.
				for (int v = 0; v < vertexCount; ++v) {
					x[v] = fromX[v] * inverseWeight + toX[v] * weight;
					y[v] = fromY[v] * inverseWeight + toY[v] * weight;
					z[v] = fromZ[v] * inverseWeight + toZ[v] * weight;
					nx[v] = fromNx[v] * inverseWeight + toNx[v] * weight;
					ny[v] = fromNy[v] * inverseWeight + toNy[v] * weight;
					nz[v] = fromNz[v] * inverseWeight + toNz[v] * weight;
				}

				// Mode 0 marks the mesh changed on every call, even when the pose is the same.
				object.needsRefresh = true;
				break;
			}
			default:
				// Any mode other than 0 or 4 only logs and leaves the mesh untouched.
				Logger.log("Unsupported interpolation mode used!", 0);
				break;
			// Mode 4 snaps to the lower frame with no blending; the weight is ignored.
			case 4: {
				if (this.clamped == 1) {
					if (frame >= end) {
						start = end - 1;
					} else if (frame >= start) {
						start = frame;
					}
				} else if (frame < end) {
					if (frame < start) {
						start = end - 1;
					} else {
						start = frame;
					}
				}

				int vertexCount = object.mesh.vertexCount;
				float[] x = object.mesh.x;
				float[] y = object.mesh.y;
				float[] z = object.mesh.z;
				float[] sourceX = this.frames[start].x;
				float[] sourceY = this.frames[start].y;
				float[] sourceZ = this.frames[start].z;
				float[] nx = object.mesh.nx;
				float[] ny = object.mesh.ny;
				float[] nz = object.mesh.nz;
				float[] sourceNx = this.frames[start].nx;
				float[] sourceNy = this.frames[start].ny;
				float[] sourceNz = this.frames[start].nz;

				for (int v = 0; v < vertexCount; ++v) {
					x[v] = sourceX[v];
					y[v] = sourceY[v];
					z[v] = sourceZ[v];
					nx[v] = sourceNx[v];
					ny[v] = sourceNy[v];
					nz[v] = sourceNz[v];
				}

				// Refresh is requested only when the chosen frame differs from the one copied last
				// time.
				if (start != this.lastFrame) {
					object.needsRefresh = true;
					this.lastFrame = start;
				}
				break;
			}
			}
		} else {
			// With no sub-sequence defined, nothing is posed and the mesh keeps its current data.
			Logger.log("Sub-sequence number 1 doesn't exist!", 0);
		}

	}
}
