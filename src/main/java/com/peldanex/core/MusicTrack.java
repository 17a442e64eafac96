package com.peldanex.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A texture: the encoded image data and the flags its GL upload would use.
 */
public final class MusicTrack {

	private InputStream source;

	private byte[] data;

	/** the image has an alpha channel to blend with */
	final boolean useAlpha;

	/** the image data is dropped once uploaded */
	boolean oneShot;

	/** mipmaps are built for it */
	boolean calibrationMode;

	boolean loaded;

	/** set by MusicManager.preWarm, cleared by unloadTexture */
	boolean uploaded;

	public MusicTrack(InputStream source, boolean useAlpha) {
		this.source = source;
		this.useAlpha = useAlpha;
	}

	/** Reads the image data from the stream and closes it. */
	public final void prepare() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = source.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			source.close();
		} catch (IOException e) {
			throw new RuntimeException("Couldn't read texture", e);
		}
		data = out.toByteArray();
		source = null;
	}

	public final void setOneShot() {
		oneShot = true;
	}

	/** Marks the texture ready for upload; it must have been prepared. */
	public final void load() {
		if (data == null) {
			throw new IllegalStateException("texture not prepared");
		}
		loaded = true;
	}

	public final void setCalibrationMode(boolean enabled) {
		calibrationMode = enabled;
	}
}
