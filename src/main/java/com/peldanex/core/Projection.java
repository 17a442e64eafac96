/*
 * Converts screen pixels back into 3D coordinates using the frame buffer's size and either a
 * camera's scale factors or explicit ones.
 */
package com.peldanex.core;

public final class Projection {
	private static Matrix4 matrix = new Matrix4();

	public static Vector3 mapToWorld(Camera camera, FrameBuffer buffer,
			int screenX, int screenY, float depth, Vector3 result) {
		// The viewport update runs before camera.scaleX/scaleY are read, so the scales match this
		// buffer.
		camera.updateViewport(buffer.viewportWidth, buffer.viewportHeight);
		float centerX = buffer.width + buffer.width * 2.0F * Config.offsetX;
		float centerY = buffer.height + buffer.height * 2.0F
				* Config.offsetY;
		// The pixel offset from the centre is multiplied by depth and divided by the camera scale.
		// A pixel at centerX therefore gives x = 0 at any depth.
		result.set(((screenX - centerX) * depth)
				/ camera.scaleX, ((screenY - centerY) * depth)
				/ camera.scaleY, depth);
		return result;
	}

	static Vector3 mapToModel(float scaleX, float scaleY,
			FrameBuffer buffer, int screenX, int screenY, Vector3 result) {
		// A null result makes a new Vector3; otherwise the passed one is overwritten and returned.
		if (result == null) {
			result = new Vector3();
		}

		float x = (screenX - buffer.width) / scaleX;
		float y = (screenY - buffer.height) / scaleY;
		result.x = x;
		result.y = y;
		// z is fixed at 1, giving a direction at unit depth rather than a point.
		result.z = 1.0F;
		return result;
	}
}
