package com.peldanex.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A texture: the encoded image data. Its GL upload is the stand-in renderer's part, so the upload
 * flags that callers give (alpha, one-shot, mipmaps) are not kept.
 */
public final class Texture {

	private InputStream source;

	private byte[] data;

	/** @param useAlpha the image has an alpha channel to blend with */
	public Texture(InputStream source, boolean useAlpha) {
		this.source = source;
	}

	/** Reads the image data from the stream and closes it. */
	public final void prepare() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			// The loop reads until the end of the stream and reuses one 8 KB buffer for every
			// pass.
			for (int n; (n = source.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// On IOException the stream is not closed and data stays null, so load then throws.
			source.close();
		} catch (IOException e) {
			throw new RuntimeException("Couldn't read texture", e);
		}
		data = out.toByteArray();
		// Once the stream is dropped, prepare can only be called once; a second call fails on the
		// null source.
		source = null;
	}

	/** The image data would be dropped once uploaded. */
	public final void setOneShot() {
	}

	/** Checks that the texture was prepared, as its upload needs. */
	public final void load() {
		if (data == null) {
			throw new IllegalStateException("texture not prepared");
		}
	}

	/** Mipmaps would be built for it. */
	public final void setMipmaps(boolean enabled) {
	}
}
