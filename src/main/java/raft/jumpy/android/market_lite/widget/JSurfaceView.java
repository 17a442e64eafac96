/*
 * A GLSurfaceView that logs each surface lifecycle callback after the standard handling has run.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

public class JSurfaceView extends GLSurfaceView {
	public JSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
		Log.i("SkyMaze3D", "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The parent class handles the callback before the log line, so the log records a surface
		// that has already been handed over.
		super.surfaceCreated(holder);
		Log.i("SkyMaze3D", "surfaceCreated, holder: " + holder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		Log.i("SkyMaze3D", "surfaceDestroyed");
	}
}
