package com.peldanex.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The texture manager: textures by name, each with a fixed id that meshes keep. Uploading to GL
 * (preWarm, unloadTexture) is the stand-in renderer's part: it does nothing.
 */
public final class TextureManager {

	/**
	 * One eagerly created instance is shared by every caller.
	 */
	private static final TextureManager instance = new TextureManager();

	/**
	 * Every method locks the manager, so ids and textures always change together.
	 */
	private final HashMap<String, Integer> ids = new HashMap<String, Integer>();

	private final ArrayList<Texture> textures = new ArrayList<Texture>();

	public static TextureManager getInstance() {
		return instance;
	}

	public final synchronized void add(String name, Texture texture) {
		// A duplicate name is logged and ignored, and the first texture keeps its id.
		if (ids.containsKey(name)) {
			Logger.log("A texture with the name '" + name + "' has been declared twice!", 0);
			return;
		}
		// Ids are list positions: the first texture gets 0, the next 1, and so on.
		ids.put(name, textures.size());
		textures.add(texture);
	}

	/** Puts a new texture under a known name; it keeps that name's id. */
	public final synchronized void replace(String name, Texture texture) {
		Integer id = ids.get(name);
		if (id == null) {
			// An unknown name is added as a new texture and takes the next id.
			add(name, texture);
		} else {
			// The slot is reused, so meshes that hold this id now get the new texture.
			textures.set(id, texture);
		}
	}

	public final synchronized boolean contains(String name) {
		return ids.containsKey(name);
	}

	/** @return the texture, or null for an unknown name */
	public final synchronized Texture getTexture(String name) {
		Integer id = ids.get(name);
		return id == null ? null : textures.get(id);
	}

	/** @return the id, or -1 for an unknown name */
	public final synchronized int getTextureId(String name) {
		Integer id = ids.get(name);
		return id == null ? -1 : id;
	}

	public final synchronized void unloadTexture(FrameBuffer buffer, Texture texture) {
	}

	/** Would upload every texture that is not uploaded yet. */
	public final synchronized void preWarm(FrameBuffer buffer) {
		Logger.log("prewarming textures");
	}

	/** Forgets every texture; ids start at 0 again. */
	public final synchronized void flush() {
		// Ids still held by meshes now point to nothing, or to whatever is added next at that
		// position.
		ids.clear();
		textures.clear();
	}
}
