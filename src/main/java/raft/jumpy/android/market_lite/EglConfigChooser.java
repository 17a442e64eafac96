package raft.jumpy.android.market_lite;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses a GL surface format with a depth buffer for the 3D scene, 16 bits at least; without
 * one, any format.
 */
final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

	final JumpyActivity activity;

	EglConfigChooser(JumpyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig[] config = new EGLConfig[1];
		int[] count = new int[1];
		// The attribute list must end with EGL_NONE; this asks for one config with a depth buffer
		// of at least 16 bits.
		egl.eglChooseConfig(display, new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE }, config, 1, count);
		if (count[0] == 0) {
			// With no match, the call is retried with no requirements, taking the first config the
			// display offers.
			egl.eglChooseConfig(display, new int[] { EGL10.EGL_NONE }, config, 1, count);
		}
		// If even the retry finds nothing, config[0] stays null and null is returned.
		return config[0];
	}
}
